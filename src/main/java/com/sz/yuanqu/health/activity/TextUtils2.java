/*
 * Static checks on text: one rejects any character equal to 0xfffd or 0xffff, the other looks for
 * a fixed three-character sequence.
 */
package com.sz.yuanqu.health.activity;

public class TextUtils2 {
    public static final boolean isWellFormed(String text)
    {
        char[]chars=text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Empty text passes; only those two values fail.
            if (chars[i]>=0x0000 && chars[i]<0xfffd) {

            }else if (chars[i]>0xfffd && chars[i]<0xffff) {

            }else {
                return false;//非法字符
            }
        }
        return true;//合法字符
    }
    
    public static final boolean containsReplacementChar(String text){
	    if (text.contains("\u00ef\u00bf\u00bd")) {
			return true;//包括非法字符
		}else {
			return false;//不包括非法字符
		}
	}

}
