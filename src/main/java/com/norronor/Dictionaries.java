/*
 * Turns tag-length-value byte frames from a device into JSON, keyed by "d_" plus the tag as two
 * upper-case hex digits. parseRealData and parseDeviceInfo both skip byte 0, then read one tag
 * byte, one length byte and that many value bytes per entry. parseDeviceInfo stores each value as
 * the decimal string of BaseFun.ByteToInt_BigEnd. parseRealData passes each entry to
 * formatRealData, which picks a form by tag, and then scales some tags by one tenth through
 * formatUnit. getFormatValueByCode maps a few stored codes to display labels.
 */
package com.norronor;

import com.norronor.lcomponent.BaseFun;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Dictionaries {
    public static final String TAG = Dictionaries.class.getName();

    /**
     * Pads the hex digits to at least two, so 11 gives "d_0B" and 0x1B gives "d_1B"; values
     * outside 0 to 0xFF keep all their digits.
     */
    public static String GetHexStringFromByte(int b){
        String out="d_";
        String Number ;
        Number  = Integer.toHexString(b);
        if (Number.length()<2){
            Number  = "0" + Number ;
        }
        out+=Number.toUpperCase();
        return out;
    }


    /**
     * Any one-byte value that decodes to 0xFE or more becomes "Error" before the tag is checked. A
     * tag outside the switch, or tag 0x15 whose value is not exactly three bytes, still writes an
     * empty string.
     */
    public static void formatRealData(JSONObject jsonObject, int b, byte[] bytes){
        try {

        String key = GetHexStringFromByte(b);

        if (bytes.length ==1){
            if (BaseFun.ByteToInt_SmallEnd(bytes,0,1) >= 0xFE){
                jsonObject.put(key,"Error");
                return;
            }
        }

        String value = "";
        switch (b){
            case 1:
            case 0x13:
            case 0x14:
            case 0x19:
            case 0x1B:
            case 0x1C:
            case 0x1D:
                value = BaseFun.GetHexStringFromBytes(bytes,bytes.length);
                break;

            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0C:
            case 0x0D:
            case 0x0E:
            case 0x0F:
            case 0x10:
            case 0x11:
            case 0x12:
            case 0x17:
            case 0x18:
                int c =  BaseFun.ByteToInt_SmallEnd(bytes,0,bytes.length);
                value = String.valueOf(c);
                break;
            case 0x15:
                if (bytes.length == 3){
                    int i_hour = BaseFun.ByteToInt_SmallEnd(bytes,0,1);
                    int i_minute = BaseFun.ByteToInt_SmallEnd(bytes,1,1);
                    int i_second = BaseFun.ByteToInt_SmallEnd(bytes,2,1);
                    String s_hour = formatNumber(i_hour);
                    String s_minute = formatNumber(i_minute);
                    String s_second = formatNumber(i_second);
                   // Parts that decode to 9, 5 and 30 give "09:05:30".
                   value = String.format("%s:%s:%s",s_hour,s_minute,s_second);
                }

                break;
            case 0x16:
            case 0x0B:
                // A decoded 65 is stored as "25", and a decoded 10 as "-30".
                int c1 = BaseFun.ByteToInt_SmallEnd(bytes,0,bytes.length) - 40;
                value = String.valueOf(c1);
                break;
        }
        jsonObject.put(key,value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Pads to at least two characters: 7 gives "07", 12 stays "12", and -5 stays "-5".
     */
    public static String formatNumber(int c){
        String s1 = String.valueOf(c);
        StringBuilder sb = new StringBuilder();
        if (s1.length() < 2){
            sb.append("0");
        }
        sb.append(s1);
        return sb.toString();
    }

    public static DecimalFormat decimalFormat = new DecimalFormat("#.#");
    /**
     * "123" becomes "12.3" and "120" becomes "12". A missing key is left alone. A non-integer
     * value such as "Error" or "" throws inside the try and is only printed, so the entry keeps
     * its old value.
     */
    public static void formatUnit(JSONObject jsonObject, String key){
        if (jsonObject.has(key))
        try {
            Double value = (Integer.parseInt((String) jsonObject.get(key)) * 1.0 / 10);
            jsonObject.put(key,decimalFormat.format(value));
        } catch (JSONException e) {
           throw new RuntimeException(e);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For each mapped code, "00" gives the first label and any other value, null included, gives
     * the second; other codes return oldValue.
     */
    public static String getFormatValueByCode(String code, String oldValue){
        String mValue = oldValue;
        if ("d_01".equals(code)){
            if ("00".equals(oldValue))
                mValue = "公制";
            else
                mValue= "英制";
        }else if ("d_14".equals(code)){
            if ("00".equals(oldValue))
                mValue = "OFF";
            else
                mValue= "ON";
        }else if ("d_19".equals(code)){
            if ("00".equals(oldValue))
                mValue = "24小时制";
            else
                mValue = "12小时制";
        }else if ("d_1B".equals(code)){
            if ("00".equals(oldValue))
                mValue = "OFF";
            else
                mValue= "ON";
        }

        return mValue;
    }
    public static JSONObject parseDeviceInfo(byte[] b, int len) {
        BaseFun.GetHexStringFromBytes(b, len);
        JSONObject jsonObject=new JSONObject();
        int i= 1;
        try {
            // Each pass moves i past one tag, length and value. A length that runs past the array
            // makes arraycopy throw, and the entries already put are returned.
            for (; i < len ;) {
                //key length value
                int key = 0xFF & b[i++];
                // 标签值的长度
                int length = BaseFun.ByteToInt_SmallEnd(b, i++, 1);
                byte[] bytes = new byte[length];
                System.arraycopy(b, i, bytes, 0, length);

                jsonObject.put(GetHexStringFromByte(key), String.valueOf(BaseFun.ByteToInt_BigEnd(bytes,0,bytes.length)));
                i = i + length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

       public static String parseRealData(byte[] b, int len) {
           BaseFun.GetHexStringFromBytes(b,len);
           JSONObject jsonObject=new JSONObject();

           try {
               // Frames whose first byte is not 0x02 give "{}", and so does an empty array,
               // because b[0] throws.
               if (b[0] == 0x02) {
                   int i = 1;
                   // Starting at "00" means a frame without tag 0x01 is scaled just like one whose
                   // tag 0x01 is "00".
                   String key_d01 = "00";
                   while (i<len) {
                       //key length value
                       int key = 0xFF & b[i++];
                       // 标签值的长度
                       int length = BaseFun.ByteToInt_SmallEnd(b, i++, 1);
                       byte[] bytes = new byte[length];
                       System.arraycopy(b, i, bytes, 0, length);
                       if (key == 0x01){
                           key_d01 = BaseFun.GetHexStringFromBytes(bytes,bytes.length);
                       }
                       formatRealData(jsonObject,key,bytes);
                       i = i + length;
                   }
                   // This runs only if the whole loop finished, so a frame that throws partway is
                   // not scaled; d_0B is not in the list and stays a whole number.
                   if (key_d01.equals("00")){
                       formatUnit(jsonObject,"d_06");
                       formatUnit(jsonObject,"d_07");
                       formatUnit(jsonObject,"d_08");
                       formatUnit(jsonObject,"d_09");
                       formatUnit(jsonObject,"d_0A");
                       formatUnit(jsonObject,"d_0C");
                       formatUnit(jsonObject,"d_0D");
                   }
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
         return jsonObject.toString();
    }



}
