/*
 * Scrambles strings by shifting each byte by one base-3 digit of the key and spelling the result
 * as pairs of capital letters; a negative key shifts the other way and first reads the letter
 * pairs back into bytes. The string overload chooses the input and output form from the key's
 * sign, and the byte-array overload does the shifting in place.
 */
package com.norvofen.thumbsup.funchtion;

/****************** Encrypt **********************
 * Define  数据加密类。
 ****************************************************/
public class Encrypt {

    /*******************************************
     * Organize 加密串。
     * @Param - data 原始数据。
     * @Param - key  加密种子。
     ******************************************/
    public static String Encryption(String data, int key){
        // Null or empty input gives an empty string in either direction.
        if (data==null || data.equals(""))
            return "";

        byte[] bytes;
        if (key < 0){ // 解密：先还原转码字符
             bytes = toBytes(data);
        }else {
            bytes = data.getBytes();
        }
        Encryption(bytes, key);
        // Encrypted output is letter pairs; decrypted output is rebuilt from the shifted bytes
        // with the platform default charset, the same one getBytes uses.
        return  key < 0 ? new String(bytes) : toLetters(bytes);
    }

    /*******************************************
     * Organize 加密数据
     * @Param - data 待处理的字节数据。
     * @Param - key  加密种子。(负数为解密，正数为加密。)
     ******************************************/
    public static void Encryption(byte[] data, int key){
        int dire = 1;
        if (key < 0){
            key*=-1;
            dire = -1;
        }
        // k walks the key's base-3 digits, lowest first, and restarts at key when it reaches 0;
        // with key 5 the digits are 2 then 1, so bytes shift by 2, 1, 2, 1 and so on. A key of 0
        // makes every shift 0.
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            if (k == 0)
                k = key;
            int temp = data[i] + k%3 * dire;
            // Sums outside the signed byte range are wrapped by 255.
            if (temp > 127){
                temp -= 255;
            }else if (temp < -128){
                temp += 255;
            }
            data[i] = (byte)temp;
            k=k/3;
        }
    }

    /*******************************************
     * Organize 获取转码字符串。
     ******************************************/
    private static String toLetters(byte[] byts){
        String result = "";
        for (byte item : byts)
            result += toLetters(item);
        return result;
    }
    /*******************************************
     * Organize 转换为字节数组
     ******************************************/
    private static byte[] toBytes(String data){
        int len = data.length()/2;
        byte[] result = new byte[len];
        // A trailing odd character is skipped, because only whole pairs fill the len slots.
        for (int i = 0; i+1 < data.length(); i += 2) {
            String item = data.substring(i,i+2);
            result[i/2] = toByte(item);
        }
        return result;
    }

    /*******************************************
     * Organize 转换为一个转码字符串。
     ******************************************/
    private static String toLetters(byte bt){
        // Adding 128 maps a byte to 0..255, which is written as two base-26 letters; byte 0 gives
        // 128 = 4*26+24, so "EY".
        int key = bt + 128;
        return ""+(char)(key/26 + 'A')+(char)(key%26 + 'A');
    }
    /*******************************************
     * Organize 返回转换的字节。
     ******************************************/
    private static byte toByte(String letters){
        // Reverses the pair mapping: "EY" gives 4*26+24-128 = 0.
        int key = (letters.charAt(0)-'A')*26 + (letters.charAt(1) - 'A') - 128;
        return (byte)key;
    }
    /*************************************
     * Organize 判断是否为加密串。
     ************************************/
    public static boolean isEncrypt(String data){
        // Only checks for the prefix; Encryption neither adds nor removes it.
        return data.startsWith("DATA$");
    }
}
