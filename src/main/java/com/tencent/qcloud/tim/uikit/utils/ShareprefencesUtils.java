/*
 * Stores small values in Android SharedPreferences files opened from TUIKitImpl's app context,
 * with a separate file for each kind of data: group icons, group member icon and nickname pairs,
 * user remarks, member settings, and serialized objects. Each save opens an editor, writes one or
 * two keys and commits synchronously, returning commit's success flag. Each getter supplies a
 * default when the key is absent: an empty string, false, or in one case true. saveObject and
 * readObject are a pair: Java serialization to bytes, bytesToHexString to text, then StringToBytes
 * and ObjectInputStream to get the object back.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.tim.uikit.TUIKitImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ShareprefencesUtils {

    public static final String CONVERSATION_INFO_LIST = "CONVERSATION_INFO_LIST";

    /**
     * File name for group icons, keyed by whatever key saveGroupFaceIcon receives; getGroupIcon
     * reads it back with a group id.
     */
    private static final String GROUP_FACE_ICON = "GROUP_FACE_ICON";
    /**
     * File holding member icon and nickname entries, each stored under USER_ICON_PRE or
     * USER_NICKNAME_PRE followed by the member identifier.
     */
    private static final String GROUP_USER_INFOS = "GROUP_USER_INFOS";

    /**
     * File holding the hex text that saveObject writes and readObject decodes.
     */
    private static final String GROUP_OBJECT_IMAGEURLS ="GROUP_OBJECT_IMAGEURLS";

   /**
    * File mapping a user id to the remark saved for it.
    */
   private static final String  USER_REMARK_INFOS = "USER_REMARK_INFOS";
    private Context mContext;
    private static ShareprefencesUtils shareprefencesUtils;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the methods read
     * no instance state and go through TUIKitImpl.getAppContext() each time.
     */
    public static ShareprefencesUtils getInstance() {
        if (shareprefencesUtils == null) {
            shareprefencesUtils = new ShareprefencesUtils();
        }
        return shareprefencesUtils;
    }

    //保存群组icon
    public boolean saveGroupFaceIcon(String key, String iconUrl) {
        // commit writes synchronously and returns whether the write reached storage; saving again
        // under the same key replaces the earlier URL.
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(GROUP_FACE_ICON, Context.MODE_PRIVATE).edit();
        editor.putString(key, iconUrl);
        return editor.commit();
    }

    //保存群用户头像&昵称
    public boolean saveGroupUserInfos(String identifier, String nickName, String imageUrl) {
        // Both entries go through one editor, so the icon and nickname for an identifier are
        // committed together; for example, identifier u1 is stored as icon_u1 and nickname_u1.
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(GROUP_USER_INFOS, Context.MODE_PRIVATE).edit();
        editor.putString(USER_ICON_PRE + identifier, imageUrl);
        editor.putString(USER_NICKNAME_PRE + identifier, nickName);
        return editor.commit();
    }

    /**
     * Uses the MEMBER_INFO file, which also holds the language settings, the nickname and the
     * face-to-face group id.
     */
    public boolean saveSystemIsTourist(boolean isTourist) {
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE).edit();
        editor.putBoolean(MEMBER_INFO_IS_TOURIST, isTourist);
        return editor.commit();
    }

    public boolean getSystemIsTourist(){
        SharedPreferences shared =  TUIKitImpl.getAppContext().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        // Returns false until a value has been saved.
        return shared.getBoolean(MEMBER_INFO_IS_TOURIST, false);
    }

    /**
     * These prefixes keep the icon and nickname of the same identifier apart inside
     * GROUP_USER_INFOS. Java allows them to be declared below saveGroupUserInfos because they are
     * read inside method bodies.
     */
    private static final String USER_ICON_PRE = "icon_";
    private static final String USER_NICKNAME_PRE = "nickname_";

    //保存用户备注
    public boolean saveUserRemark(String id, String remark) {
        // The remark is keyed by the raw id; getUserRemark returns "" for an id that has none.
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(USER_REMARK_INFOS, Context.MODE_PRIVATE).edit();
        editor.putString(id, remark);
        return editor.commit();
    }

    private static final String MEMBER_INFO_SYSTEM_LANGUAGE_CODE = "MEMBER_INFO_SYSTEM_LANGUAGE_CODE";
    public boolean saveSystemLanguageCode(String code){
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE).edit();
        editor.putString(MEMBER_INFO_SYSTEM_LANGUAGE_CODE, code);
        return editor.commit();
    }
    private static final String MEMBER_INFO_LOCAL_LANGUAGE_CHARGE = "MEMBER_INFO_LOCAL_LANGUAGE_CHARGE";
    public boolean saveLocalLanguageCharge(boolean isCharge){
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE).edit();
        editor.putBoolean(MEMBER_INFO_LOCAL_LANGUAGE_CHARGE, isCharge);
        return editor.commit();
    }

    private static final String MEMBER_INFO_TRANSLATE_LANGUAGE_CODE = "MEMBER_INFO_TRANSLATE_LANGUAGE_CODE";
    /**
     * The code and the name of the translation language are separate keys, each committed on its
     * own, and their getters read them independently.
     */
    public boolean saveTranslateLanguageCode(String code){
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE).edit();
        editor.putString(MEMBER_INFO_TRANSLATE_LANGUAGE_CODE, code);
        return editor.commit();
    }
    private static final String MEMBER_INFO_TRANSLATE_LANGUAGE_NAME = "MEMBER_INFO_TRANSLATE_LANGUAGE_NAME";
    public boolean saveTranslateLanguageName(String name){
        SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE).edit();
        editor.putString(MEMBER_INFO_TRANSLATE_LANGUAGE_NAME, name);
        return editor.commit();
    }

    public String getSystemLanguageCode(){
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        // An empty string means no code has been saved.
        return preferences.getString(MEMBER_INFO_SYSTEM_LANGUAGE_CODE, "");
    }

    public String getTranslateLanguageCode(){
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(MEMBER_INFO_TRANSLATE_LANGUAGE_CODE, "");
    }

    public String getTranslateLanguageName(){
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(MEMBER_INFO_TRANSLATE_LANGUAGE_NAME, "");
    }

    public boolean getLocalLanguageCharge(){
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        // Reads false when nothing has been stored.
        return preferences.getBoolean(MEMBER_INFO_LOCAL_LANGUAGE_CHARGE, false);
    }

    private static final String MEMBER_INFO_LOCAL_DISPLAY_TEXT = "MEMBER_INFO_LOCAL_DISPLAY_TEXT";
    public boolean getLocalDisplayText(){
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        // Defaults to true, unlike the other boolean flags here, so an unset value reads as true.
        return preferences.getBoolean(MEMBER_INFO_LOCAL_DISPLAY_TEXT, true);
    }

    //获取备注
    public String getUserRemark(String identifier) {
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(USER_REMARK_INFOS, Context.MODE_PRIVATE);
        return preferences.getString(identifier, "");
    }

    //获取群用户头像
    public String getGroupUserInfosIcon(String identifier) {
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(GROUP_USER_INFOS, Context.MODE_PRIVATE);
        // Uses the same prefix as saveGroupUserInfos, so an identifier saved there reads back
        // here; an unknown identifier gives "".
        return preferences.getString(USER_ICON_PRE + identifier, "");
    }

    //获取群用户昵称
    public String getGroupUserInfosNickname(String identifier) {
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(GROUP_USER_INFOS, Context.MODE_PRIVATE);
        return preferences.getString(USER_NICKNAME_PRE + identifier, "");
    }

    //获取群头像
    public String getGroupIcon(String groupId) {
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(GROUP_FACE_ICON, Context.MODE_PRIVATE);
        // The key must match the key passed to saveGroupFaceIcon; an absent key gives "".
        return preferences.getString(groupId, "");
    }

    /**
     * File name shared by the tourist flag, the language settings, the nickname and the
     * face-to-face group id.
     */
    private static final String MEMBER_INFO = "MEMBER_INFO";
    private static final String MEMBER_INFO_IS_TOURIST = "MEMBER_INFO_IS_TOURIST";
    private static final String MEMBER_INFO_NICKNAME = "MEMBER_INFO_NICKNAME";
    //获取用户名
    public String getUserNickName(){
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return preferences.getString(MEMBER_INFO_NICKNAME, "");
    }
    private static final String MEMBER_INFO_FACE_TO_FACE_GROUP_ID = "MEMBER_INFO_FACE_TO_FACE_GROUP_ID";
    public String getFaceToFaceGroupId(){
        SharedPreferences preferences = TUIKitImpl.getAppContext()
                .getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        // Returns "" when no group id is stored.
        return preferences.getString(MEMBER_INFO_FACE_TO_FACE_GROUP_ID, "");
    }

    /**
     * 存储可序列化对象
     *
     * @param object 要存储的对象
     * @param key    要存储的key
     */
    public void saveObject(Object object, String key) {

        // The object must be Serializable. If it is not, writeObject throws
        // NotSerializableException, an IOException, which is logged below, and nothing is
        // committed.
        try {
            // 获取SharedPreferences对象
            SharedPreferences.Editor editor = TUIKitImpl.getAppContext().getSharedPreferences(GROUP_OBJECT_IMAGEURLS,
                    Context.MODE_PRIVATE).edit();

            // 将对象序列化到ByteArrayOutputStream
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            // 将ByteArrayOutputStream转换成ObjectOutputStream
            ObjectOutputStream outputStream = new ObjectOutputStream(arrayOutputStream);
            // 写入
            outputStream.writeObject(object);

            // 将序列化结果转成16进制字符串
            String hexString = bytesToHexString(arrayOutputStream.toByteArray());

            // 将16进制字符串写入SharedPreferences
            editor.putString(key, hexString);

            // 提交
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

    /**
     * 转成16进制字符串
     *
     * @param bArray
     */
    public  String bytesToHexString(byte[] bArray) {
        // Null input gives null and an empty array gives "", so an empty array and an absent value
        // can be told apart.
        if (bArray == null) {
            return null;
        }
        if (bArray.length == 0) {
            return "";
        }
        // The capacity is only a starting size; the output holds two characters per byte, and the
        // buffer grows as needed.
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF maps a signed byte to 0–255, so byte -1 becomes ff instead of
            // ffffffff.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            // Pads single-digit values with a leading 0 so that every byte takes exactly two
            // characters; byte 10 gives a, written as 0A.
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 获取保存的Obj对象
     */
    public Object readObject(String key) {
        // Returns null in every case where no object can be restored: the key is missing, the
        // stored text is empty, or decoding throws any of the exceptions caught below.
        try {
            // 获取SharedPreferences对象
            SharedPreferences preferences = TUIKitImpl.getAppContext().getSharedPreferences(GROUP_OBJECT_IMAGEURLS,
                    Context.MODE_PRIVATE);
            // 若果不存在则返回null
            if (preferences.contains(key)) {
                // 获取16进制字符串
                String hexString = preferences.getString(key, "");
                if (TextUtils.isEmpty(hexString)) {
                    return null;
                }
                // 将16进制字符串转换成字节数组再反序列化

                byte[] bytes = StringToBytes(hexString);


                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);


                // The constructor reads the serialization header at once, so text not produced by
                // saveObject fails here with StreamCorruptedException.
                ObjectInputStream bis = new ObjectInputStream(bais);
                // 读取对象
                return bis.readObject();
            }
        } catch (StreamCorruptedException e) {
            // After any of these catches, control falls through to the final return null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uppercases and trims first, so lowercase hex and surrounding spaces are accepted. Returns
     * null for an odd length or any non-hex character.
     */
    public  byte[] StringToBytes(String data) {

        String hexString = data.toUpperCase().trim();
        if (hexString.length() % 2 != 0) {
            return null; // 非偶数字符，不能转换
        }
        // Two hex characters make one byte, so "0A3C" gives a 2-byte array.
        byte[] retData = new byte[hexString.length() / 2];
        // Each pass consumes two characters. For the pair "3C", '3' gives (51 - 48) * 16 = 48 and
        // 'C' gives 67 - 55 = 12, so the total is 60.
        for (int i = 0; i < hexString.length(); ) {
            int int_ch; // 两位16进制数转化后的10进制数
            char hex_char1 = hexString.charAt(i); ////两位16进制数中的第一位(高位)
            if (hex_char1 >= '0' && hex_char1 <= '9') {
                int_ch = (hex_char1 - 48) * 16; //// 0 的Ascll为48
            } else if (hex_char1 >= 'A' && hex_char1 <= 'F') {
                int_ch = (hex_char1 - 55) * 16; //// A 的Ascll为65，减55得10
            } else {
                return null;
            }
            // i moves to the low-order character; the second increment at the end of the loop
            // moves it to the next pair.
            i++;
            char hex_char2 = hexString.charAt(i); ///两位16进制数中的第二位(低位)
            if (hex_char2 >= '0' && hex_char2 <= '9') {
                int_ch += (hex_char2 - 48); //// 0 的Ascll为48
            } else if (hex_char2 >= 'A' && hex_char2 <= 'F') {
                int_ch += (hex_char2 - 55); //// A 的Ascll为65，减55得10
            } else {
                return null;
            }
            // Here i is the odd index of the pair, so i / 2 is the pair number: i = 1 fills byte 0
            // and i = 3 fills byte 1. The cast wraps 128–255 back to negative bytes, for example
            // 255 to -1, which undoes the mask in bytesToHexString.
            retData[i / 2] = (byte) int_ch;//将转化后的数放入Byte里
            i++;
        }
        return retData;
    }
}
