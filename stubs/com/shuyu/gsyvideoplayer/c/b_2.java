package com.shuyu.gsyvideoplayer.c;

/**
 * Stand-in for GSYVideoPlayer's sample callback under the short names the app overrides (not
 * served). The stand-in player calls m when its fullscreen copy is closed; it fires none of the
 * other hooks.
 */
public class b_2 {
    public void b(String url, Object... objects) {
    }

    public void d(String url, Object... objects) {
    }

    public void k(String url, Object... objects) {
    }

    public void l(String url, Object... objects) {
    }

    public void m(String url, Object... objects) {
    }
}
