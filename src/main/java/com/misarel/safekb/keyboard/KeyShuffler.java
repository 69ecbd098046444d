/*
 * Returns the keys unchanged when disabled, otherwise a SecureRandom-driven permutation of their
 * characters.
 */
package com.misarel.safekb.keyboard;

import java.security.SecureRandom;
import java.util.Random;

//
// 随机所有按键，用来生成乱序的键值
// 参考：Fisher Yates shuffle算法
//
public class KeyShuffler {
    public static String shuffle(String keys, boolean enabled) {
        if (enabled == false) {
            return keys;
        }
        char[] arr = keys.toCharArray();
        Random rand = new SecureRandom();
        for (int index = arr.length - 1; index >= 1; index--) {
            char tmp = arr[index];
            // Each slot from the end picks a partner in 0..index inclusive, so every ordering is
            // equally likely; strings under two characters skip the loop.
            int pos = rand.nextInt(index + 1);
            arr[index] = arr[pos];
            arr[pos] = tmp;
        }
        return new String(arr);
    }
}
