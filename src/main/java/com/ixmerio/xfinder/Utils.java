/*
 * Static helpers used across the app, with no instances and no required call order. They fall into
 * five groups: Android intents and notifications, regex checks on user input, date and time
 * strings built with a new SimpleDateFormat on each call, fixed-width byte encodings for binary
 * messages, and shortening a pair of addresses. The only shared state is two system-service
 * managers, each fetched from the first Context passed in and then reused. Byte orders differ
 * between helpers, so an encoder must be paired with the decoder of the same order.
 */
package com.ixmerio.xfinder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixmerio.xfinder.ui.XFinder;
import com.tordalia.woxingtong.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class Utils {
 /**
  * Fetched on the first call to getIMEI or getIMSI and reused by both afterwards, so later Context
  * arguments are not used to look it up.
  */
 private static TelephonyManager mTelephonyMgr;
 /**
  * Fetched lazily on the first hideInputMethod call and reused for every later call.
  */
 private static InputMethodManager imm;

 /**
  * 全局通知栏
  * 
  * @param context
  * @param nCount
  */
 public static void ChangeMessageIcon(Context context, int nCount)
 {
  // Builds the notification with the older constructor plus setLatestEventInfo, so the icon,
  // ticker text and timestamp are set at construction.
  NotificationManager manager = (NotificationManager) context
    .getSystemService(Context.NOTIFICATION_SERVICE);
  @SuppressWarnings("deprecation")
  final Notification notification = new Notification(
    R.drawable.icon, "XFinder消息", System.currentTimeMillis());
  // Tapping the notification opens XFinder with this action and an "alert" extra of true;
  // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent already held.
  Intent i = new Intent(context, XFinder.class);
  i.setAction("message.receiver.onclick");
  i.putExtra("alert", true);
  PendingIntent contentIntent = PendingIntent.getActivity(context,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
  notification.flags = Notification.FLAG_AUTO_CANCEL;
  // A count of zero still posts the notification, only without the default sound.
  if (nCount != 0)
  {
   notification.defaults = Notification.DEFAULT_SOUND;
  }
  @SuppressWarnings("deprecation")
  String contentTitle = "XFinder消息";
  String contentText = String.format("共%d条新消息", nCount);
  notification.setLatestEventInfo(context, contentTitle, contentText,
    contentIntent);
  
  // The id is a fixed resource constant, so each call replaces the previous message notification
  // instead of adding a new one.
  manager.notify(R.string.alert_service, notification);
 }

 /**
  * 获取在线状态
  * 
  * @param i
  * @return
  */
 public static String getOnlineState(int i)
 {
  // Any code other than 0, 1 or 2, including negatives, maps to the last label; each label starts
  // with a space so it can be appended directly after other text.
  return (i == 0) ? " 离线" : (i == 1) ? " 静止"
    : (i == 2) ? " 运动" : " 未绑定车机";
 }

 /**
  * 
  * 开启定位设置界面
  * 
  * @param c
  */
 public static void startSetLocation(Context c)
 {
  // Opens the system location-source settings screen; the Context must be able to start an
  // activity this way.
  c.startActivity(new Intent(
    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
 }

 /**
  * 计算米和像素比率
  * 
  * @param melters
  * @param pix
  * @return
  */
 public static float getRate(float melters, float pix)
 {
  // Gives pixels per meter; for example, 100 pixels spanning 50 meters gives 2.0. A melters value
  // of 0 yields Infinity (or NaN when pix is also 0) instead of an exception, because this is
  // float division.
  float rate = (float) (pix + 0.0) / melters;
  return rate;
 }

 /**
  * 计算对应米、比率、地图精度缩放所对应的像素的个数
  * 
  * @param rate
  * @param zoomrate
  * @param accuracy
  * @return
  */
 public static float getPix(float rate, float zoomrate, float accuracy)
 {
  // Multiplies the pixels-per-meter rate by a distance in meters and a zoom factor; with rate 2.0,
  // accuracy 30 and zoomrate 1, the result is 60 pixels.
  float pix = rate * accuracy * zoomrate;
  return pix;
 }

 /**
  * 获取手机串号
  * 
  * @param c
  * @return
  */
 public static String getIMEI(Context c)
 {
  // Caches the manager in the static field shared with getIMSI; the value comes straight from the
  // telephony service.
  if (null == mTelephonyMgr)
   mTelephonyMgr = (TelephonyManager) c
     .getSystemService(Context.TELEPHONY_SERVICE);
  String imei = mTelephonyMgr.getDeviceId();
  return imei;
 }

 /**
  * 获取sim卡串号
  * 
  * @param c
  * @return
  */
 public static String getIMSI(Context c)
 {
  if (null == mTelephonyMgr)
   mTelephonyMgr = (TelephonyManager) c
     .getSystemService(Context.TELEPHONY_SERVICE);
  String imsi = mTelephonyMgr.getSubscriberId();
  return imsi;
 }

 /**
  * 隐藏IM
  * 
  * @param c
  */
 public static void hideInputMethod(Context c, EditText et)
 {
  // The first caller's Context supplies the cached manager; the EditText's window token decides
  // which window's keyboard is hidden, and flag 0 adds no extra conditions.
  if (imm == null)
  {
   imm = (InputMethodManager) c
     .getSystemService(Context.INPUT_METHOD_SERVICE);
  }
  imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
 }

 /**
  * 检查邮件合法性
  * 
  * @param email
  * @return
  */
 public static boolean checkEmail(String email)
 {
  boolean f = true;
  String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
  Pattern regex = Pattern.compile(check);
  Matcher matcher = regex.matcher(email);
  f = matcher.matches();
  return f;
 }

 /**
  * 检查手机号合法性
  * 
  * @param phone
  * @return
  */
 public static boolean checkPhone(String phone)
 {
  boolean f = true;
  // matches() checks the whole string, so this accepts exactly eleven digits and nothing else; a
  // leading '+' or spaces fail.
  String check = "\\d{11}$";
  Pattern regex = Pattern.compile(check);
  Matcher matcher = regex.matcher(phone);
  f = matcher.matches();
  return f;
 }

 /**
  * 检查用户名合法性
  * 
  * @param username
  * @return
  */
 public static boolean checkUser(String username)
 {
  boolean f = true;
  // Accepts one or more letters, digits, underscores or dots; an empty string fails.
  String check = "^[a-zA-Z0-9_.]{1,}$";
  Pattern regex = Pattern.compile(check);
  Matcher matcher = regex.matcher(username);
  f = matcher.matches();
  return f;
 }

 /**
  * 返回系统当前时间：年
  * 
  * @return
  */
 public static int getNowYear()
 {
  return Calendar.getInstance().get(Calendar.YEAR);
 }

 /**
  * 返回系统当前时间：月，从0-11
  * 
  * @return
  */
 public static int getNowMonth()
 {
  return Calendar.getInstance().get(Calendar.MONTH);
 }

 /**
  * 返回系统当前时间：天
  * 
  * @return
  */
 public static int getNowDay()
 {
  return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
 }

 /**
  * 返回系统当前时间：小时
  * 
  * @return
  */
 public static int getNowHour()
 {
  return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
 }

 /**
  * 返回系统当前时间：分钟
  * 
  * @return
  */
 public static int getNowMin()
 {
  return Calendar.getInstance().get(Calendar.MINUTE);
 }

 /**
  * 返回系统当前时间：秒
  * 
  * @return
  */
 public static int getNowSec()
 {
  return Calendar.getInstance().get(Calendar.SECOND);
 }

 /**
  * 分割字符串 根据展示字符的长度分割
  * 
  * @param paint
  * @param str
  * @param mWidth
  * @return
  */
 public static ArrayList<String> splitStr(Paint paint, String str,
   int mWidth)
 {
  if (str != null)
  {
   // 分割后字符串集合
   ArrayList<String> cutStr = new ArrayList<String>();
   // 已放入字符串
   StringBuffer sb = new StringBuffer();
   // 显示长度
   float count = 0;
   char[] tempChar = str.toCharArray();
   for (int i = 0; i < tempChar.length; i++)
   {
    // Widths are measured one character at a time and summed, so a line's width is the sum of its
    // single-character widths.
    count = count + paint.measureText(String.valueOf(tempChar[i]));
    // A line ends when adding the current character would pass mWidth, or at a newline. For
    // example, with width 10 and each character 4 wide, "abcde" gives "ab", "cd", "e".
    if (count > mWidth || tempChar[i] == '\n')
    {
     cutStr.add(sb.toString());
     sb = new StringBuffer();
     // The next line's running width restarts at the width of the character that caused the break;
     // a newline itself is dropped rather than carried over.
     count = paint.measureText(String.valueOf(tempChar[i]));
     if (tempChar[i] != '\n')
     {
      sb.append(tempChar[i]);
     }
    } else
    {
     sb.append(tempChar[i]);
    }
   }
   // Emits the trailing partial line; an empty input string therefore returns an empty list, while
   // null returns null.
   if (sb.length() > 0)
   {
    cutStr.add(sb.toString());
   }
   return cutStr;
  } else
  {
   return null;
  }
 }

 /**
  * 参数转码，便于URL传输
  * 
  * @param s
  * @return
  */
 public static String encodeParam(String s)
 {
  String encodeStr = null;
  try
  {
   // A null input returns null; otherwise the text is UTF-8 percent-encoded in form style, so a
   // space becomes '+'.
   if (s != null)
   {
    encodeStr = URLEncoder.encode(s, "UTF-8");
   }
  } catch (UnsupportedEncodingException e)
  {
   e.printStackTrace();
  }
  return encodeStr;
 }

 /**
  * 把编码后的参数还原
  * 
  * @param s
  * @return
  */
 public static String decodeParam(String s)
 {
  String decodeStr = null;
  try
  {
   // Reverses encodeParam; '+' decodes back to a space.
   decodeStr = URLDecoder.decode(s, "UTF-8");
  } catch (UnsupportedEncodingException e)
  {
   e.printStackTrace();
  }
  return decodeStr;
 }

 /**
  * 判断字符串是否为null或长度为0
  * 
  * @param s
  *            待校验字符串
  * @return true: 空字符串 ; false: 非空字符串
  */
 public static boolean isStringEmpty(String s)
 {
  // Whitespace-only strings also count as empty because of trim().
  return s == null || s.trim().equals("");
 }

 /**
  * mount is 0-based as Calendar expects, so 0 is January. Calendar is lenient by default, so
  * out-of-range values roll over: month 12 becomes January of the next year. Seconds are forced to
  * 00.
  */
 public static String formatTime(int year, int mount, int day, int hour,
   int min)
 {
  SimpleDateFormat formatDateTime = new SimpleDateFormat(
    "yyyy-MM-dd HH:mm:ss");
  Calendar cal = java.util.Calendar.getInstance();
  cal.set(year, mount, day, hour, min, 0);
  java.util.Date date = cal.getTime();
  return formatDateTime.format(date);
 }

 public static String formatDate(int year, int mount, int day)
 {
  // cal.set keeps the current time of day, but only the date part is printed, so it has no effect
  // on the result.
  SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM-dd");
  Calendar cal = java.util.Calendar.getInstance();
  cal.set(year, mount, day);
  java.util.Date date = cal.getTime();
  return formatDateTime.format(date);
 }

 public static String formatTime(int hour, int min)
 {
  // Uses today's date with the given hour and minute; only "HH:mm:ss" is printed, with seconds
  // always 00.
  SimpleDateFormat formatDateTime = new SimpleDateFormat("HH:mm:ss");
  Calendar cal = java.util.Calendar.getInstance();
  cal.set(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay(),
    hour, min, 0);
  java.util.Date date = cal.getTime();
  return formatDateTime.format(date);
 }

 public static String getNowTime()
 {
  // Rebuilds the current moment with seconds zeroed and prints month-day and hour:minute without
  // the year.
  SimpleDateFormat formatDateTime = new SimpleDateFormat("MM-dd HH:mm");
  Calendar cal = java.util.Calendar.getInstance();
  cal.set(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay(),
    Utils.getNowHour(), Utils.getNowMin(), 0);
  java.util.Date date = cal.getTime();
  return formatDateTime.format(date);
 }

 public static java.util.Date formateDateTime(String datetime)
 {
  SimpleDateFormat formatDateTime = new SimpleDateFormat(
    "yyyy-MM-dd HH:mm:ss");
  java.util.Date date = null;
  try
  {
   // Returns null, after printing the stack trace, when the text does not parse as "yyyy-MM-dd
   // HH:mm:ss".
   date = formatDateTime.parse(datetime);
  } catch (ParseException e)
  {
   e.printStackTrace();
  }
  return date;
 }

 public static java.util.Date formatTime(String timeString)
 {
  SimpleDateFormat time1 = new SimpleDateFormat("HH:mm:ss");
  java.util.Date date = null;
  try
  {
   // Only time fields are parsed, so the date fields of the result keep the format's defaults. Any
   // exception, including a null argument, leads to a null return.
   date = time1.parse(timeString);
  } catch (Exception e)
  {
   e.printStackTrace();
  }
  return date;
 }

 public static String getTime()
 {
  // Produces a 14-digit timestamp such as "yyyyMMddHHmmss" with no separators, built from the
  // current year through second.
  SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyyMMddHHmmss");
  Calendar cal = java.util.Calendar.getInstance();
  cal.set(getNowYear(), getNowMonth(), getNowDay(), getNowHour(),
    getNowMin(), getNowSec());
  java.util.Date date = cal.getTime();
  return formatDateTime.format(date);
 }

 public static String formatMonth(int year, int month, int day)
 {
  SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM");
  Calendar cal = java.util.Calendar.getInstance();
  // day is printed nowhere, but by lenient rollover it can still move the month; for example, day
  // 32 of a 31-day month prints the next month.
  cal.set(year, month, day);
  java.util.Date date = cal.getTime();
  return formatDateTime.format(date);
 }

 /**
  * 比较时间 格式2012-1-1
  * 
  * @return time1>time2--true
  */
 public static boolean compareTime(String time1, String time2)
 {
  boolean out = false;
  // A null argument or an unparseable string leaves the result false rather than throwing.
  if (time1 != null && time2 != null)
  {
   SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
   try
   {
    java.util.Date date1 = formater.parse(time1);
    java.util.Date date2 = formater.parse(time2);
    long time_1 = date1.getTime();
    long time_2 = date2.getTime();
    // Strictly later only: equal dates return false, as do dates that are earlier.
    if (time_1 > time_2)
    {
     out = true;
    }
   } catch (ParseException e)
   {
    e.printStackTrace();
   }
  }
  return out;
 }

 public static String getNeedString(String originalString, String startString,
   String endString)
 {
  String temp;
  // The extracted text starts one character after the first match of startString, which assumes
  // startString is a single character. A result of 1 means startString was not found, and 0 for
  // end means endString is at index 0; both cases return null. If endString is absent, or occurs
  // before the extracted text would start, null is returned as well.
  int start = originalString.indexOf(startString) + 1;
  int end = originalString.indexOf(endString);
  if (start != 1 && end > 0 && start <= end)
   temp = originalString.substring(start, end);
  else
   temp = null;
  return temp;
 }

 public static String getPicName(String strUrl)
 {
  String strRet = strUrl;
  int nTmp = strRet.indexOf("/");
  // indexOf returns -1 when no '/' is left, which makes nTmp + 1 zero and ends the loop.
  // "a/b/c.jpg" becomes "b/c.jpg" and then "c.jpg"; a string ending in '/' yields an empty string.
  while ((nTmp + 1) != 0)
  {
   strRet = strRet.substring(nTmp + 1);
   nTmp = strRet.indexOf("/");
  }
  return strRet;
 }

 /**
  * Adds one leading zero to values below 10, for example 7 becomes "07"; values of 10 or more are
  * returned unchanged.
  */
 public static String pad(int c)
 {
  if (c >= 10)
   return String.valueOf(c);
  else
   return "0" + String.valueOf(c);
 }

 /**
  * Runs java.util.zip.CRC32 over the string's bytes in the platform default charset; the result is
  * an unsigned 32-bit value held in a long.
  */
 public static long getCrc32(String str)
 {
  CRC32 crc32 = new CRC32();
  crc32.update(str.getBytes());
  return crc32.getValue();
 }

 /**
  * Table-driven checksum over the string's bytes in the platform default charset, returned as a
  * signed int.
  */
 public static int getCRC32(String str)
 {
  // Index 0 is never assigned, so it keeps the array default of 0.
  int[] crc_table = new int[256];
  crc_table[1] = 1996959894;
  crc_table[2] = -301047508;
  crc_table[3] = -1727442502;
  crc_table[4] = 124634137;
  crc_table[5] = 1886057615;
  crc_table[6] = -379345611;
  crc_table[7] = -1637575261;
  crc_table[8] = 249268274;
  crc_table[9] = 2044508324;
  crc_table[10] = -522852066;
  crc_table[11] = -1747789432;
  crc_table[12] = 162941995;
  crc_table[13] = 2125561021;
  crc_table[14] = -407360249;
  crc_table[15] = -1866523247;
  crc_table[16] = 498536548;
  crc_table[17] = 1789927666;
  crc_table[18] = -205950648;
  crc_table[19] = -2067906082;
  crc_table[20] = 450548861;
  crc_table[21] = 1843258603;
  crc_table[22] = -187386543;
  crc_table[23] = -2083289657;
  crc_table[24] = 325883990;
  crc_table[25] = 1684777152;
  crc_table[26] = -43845254;
  crc_table[27] = -1973040660;
  crc_table[28] = 335633487;
  crc_table[29] = 1661365465;
  crc_table[30] = -99664541;
  crc_table[31] = -1928851979;
  crc_table[32] = 997073096;
  crc_table[33] = 1281953886;
  crc_table[34] = -715111964;
  crc_table[35] = -1570279054;
  crc_table[36] = 1006888145;
  crc_table[37] = 1258607687;
  crc_table[38] = -770865667;
  crc_table[39] = -1526024853;
  crc_table[40] = 901097722;
  crc_table[41] = 1119000684;
  crc_table[42] = -608450090;
  crc_table[43] = -1396901568;
  crc_table[44] = 853044451;
  crc_table[45] = 1172266101;
  crc_table[46] = -589951537;
  crc_table[47] = -1412350631;
  crc_table[48] = 651767980;
  crc_table[49] = 1373503546;
  crc_table[50] = -925412992;
  crc_table[51] = -1076862698;
  crc_table[52] = 565507253;
  crc_table[53] = 1454621731;
  crc_table[54] = -809855591;
  crc_table[55] = -1195530993;
  crc_table[56] = 671266974;
  crc_table[57] = 1594198024;
  crc_table[58] = -972236366;
  crc_table[59] = -1324619484;
  crc_table[60] = 795835527;
  crc_table[61] = 1483230225;
  crc_table[62] = -1050600021;
  crc_table[63] = -1234817731;
  crc_table[64] = 1994146192;
  crc_table[65] = 31158534;
  crc_table[66] = -1731059524;
  crc_table[67] = -271249366;
  crc_table[68] = 1907459465;
  crc_table[69] = 112637215;
  crc_table[70] = -1614814043;
  crc_table[71] = -390540237;
  crc_table[72] = 2013776290;
  crc_table[73] = 251722036;
  crc_table[74] = -1777751922;
  crc_table[75] = -519137256;
  crc_table[76] = 2137656763;
  crc_table[77] = 141376813;
  crc_table[78] = -1855689577;
  crc_table[79] = -429695999;
  crc_table[80] = 1802195444;
  crc_table[81] = 476864866;
  crc_table[82] = -2056965928;
  crc_table[83] = -228458418;
  crc_table[84] = 1812370925;
  crc_table[85] = 453092731;
  crc_table[86] = -2113342271;
  crc_table[87] = -183516073;
  crc_table[88] = 1706088902;
  crc_table[89] = 314042704;
  crc_table[90] = -1950435094;
  crc_table[91] = -54949764;
  crc_table[92] = 1658658271;
  crc_table[93] = 366619977;
  crc_table[94] = -1932296973;
  crc_table[95] = -69972891;
  crc_table[96] = 1303535960;
  crc_table[97] = 984961486;
  crc_table[98] = -1547960204;
  crc_table[99] = -725929758;
  crc_table[100] = 1256170817;
  crc_table[101] = 1037604311;
  crc_table[102] = -1529756563;
  crc_table[103] = -740887301;
  crc_table[104] = 1131014506;
  crc_table[105] = 879679996;
  crc_table[106] = -1385723834;
  crc_table[107] = -631195440;
  crc_table[108] = 1141124467;
  crc_table[109] = 855842277;
  crc_table[110] = -1442165665;
  crc_table[111] = -586318647;
  crc_table[112] = 1342533948;
  crc_table[113] = 654459306;
  crc_table[114] = -1106571248;
  crc_table[115] = -921952122;
  crc_table[116] = 1466479909;
  crc_table[117] = 544179635;
  crc_table[118] = -1184443383;
  crc_table[119] = -832445281;
  crc_table[120] = 1591671054;
  crc_table[121] = 702138776;
  crc_table[122] = -1328506846;
  crc_table[123] = -942167884;
  crc_table[124] = 1504918807;
  crc_table[125] = 783551873;
  crc_table[126] = -1212326853;
  crc_table[127] = -1061524307;
  crc_table[128] = -306674912;
  crc_table[129] = -1698712650;
  crc_table[130] = 62317068;
  crc_table[131] = 1957810842;
  crc_table[132] = -355121351;
  crc_table[133] = -1647151185;
  crc_table[134] = 81470997;
  crc_table[135] = 1943803523;
  crc_table[136] = -480048366;
  crc_table[137] = -1805370492;
  crc_table[138] = 225274430;
  crc_table[139] = 2053790376;
  crc_table[140] = -468791541;
  crc_table[141] = -1828061283;
  crc_table[142] = 167816743;
  crc_table[143] = 2097651377;
  crc_table[144] = -267414716;
  crc_table[145] = -2029476910;
  crc_table[146] = 503444072;
  crc_table[147] = 1762050814;
  crc_table[148] = -144550051;
  crc_table[149] = -2140837941;
  crc_table[150] = 426522225;
  crc_table[151] = 1852507879;
  crc_table[152] = -19653770;
  crc_table[153] = -1982649376;
  crc_table[154] = 282753626;
  crc_table[155] = 1742555852;
  crc_table[156] = -105259153;
  crc_table[157] = -1900089351;
  crc_table[158] = 397917763;
  crc_table[159] = 1622183637;
  crc_table[160] = -690576408;
  crc_table[161] = -1580100738;
  crc_table[162] = 953729732;
  crc_table[163] = 1340076626;
  crc_table[164] = -776247311;
  crc_table[165] = -1497606297;
  crc_table[166] = 1068828381;
  crc_table[167] = 1219638859;
  crc_table[168] = -670225446;
  crc_table[169] = -1358292148;
  crc_table[170] = 906185462;
  crc_table[171] = 1090812512;
  crc_table[172] = -547295293;
  crc_table[173] = -1469587627;
  crc_table[174] = 829329135;
  crc_table[175] = 1181335161;
  crc_table[176] = -882789492;
  crc_table[177] = -1134132454;
  crc_table[178] = 628085408;
  crc_table[179] = 1382605366;
  crc_table[180] = -871598187;
  crc_table[181] = -1156888829;
  crc_table[182] = 570562233;
  crc_table[183] = 1426400815;
  crc_table[184] = -977650754;
  crc_table[185] = -1296233688;
  crc_table[186] = 733239954;
  crc_table[187] = 1555261956;
  crc_table[188] = -1026031705;
  crc_table[189] = -1244606671;
  crc_table[190] = 752459403;
  crc_table[191] = 1541320221;
  crc_table[192] = -1687895376;
  crc_table[193] = -328994266;
  crc_table[194] = 1969922972;
  crc_table[195] = 40735498;
  crc_table[196] = -1677130071;
  crc_table[197] = -351390145;
  crc_table[198] = 1913087877;
  crc_table[199] = 83908371;
  crc_table[200] = -1782625662;
  crc_table[201] = -491226604;
  crc_table[202] = 2075208622;
  crc_table[203] = 213261112;
  crc_table[204] = -1831694693;
  crc_table[205] = -438977011;
  crc_table[206] = 2094854071;
  crc_table[207] = 198958881;
  crc_table[208] = -2032938284;
  crc_table[209] = -237706686;
  crc_table[210] = 1759359992;
  crc_table[211] = 534414190;
  crc_table[212] = -2118248755;
  crc_table[213] = -155638181;
  crc_table[214] = 1873836001;
  crc_table[215] = 414664567;
  crc_table[216] = -2012718362;
  crc_table[217] = -15766928;
  crc_table[218] = 1711684554;
  crc_table[219] = 285281116;
  crc_table[220] = -1889165569;
  crc_table[221] = -127750551;
  crc_table[222] = 1634467795;
  crc_table[223] = 376229701;
  crc_table[224] = -1609899400;
  crc_table[225] = -686959890;
  crc_table[226] = 1308918612;
  crc_table[227] = 956543938;
  crc_table[228] = -1486412191;
  crc_table[229] = -799009033;
  crc_table[230] = 1231636301;
  crc_table[231] = 1047427035;
  crc_table[232] = -1362007478;
  crc_table[233] = -640263460;
  crc_table[234] = 1088359270;
  crc_table[235] = 936918000;
  crc_table[236] = -1447252397;
  crc_table[237] = -558129467;
  crc_table[238] = 1202900863;
  crc_table[239] = 817233897;
  crc_table[240] = -1111625188;
  crc_table[241] = -893730166;
  crc_table[242] = 1404277552;
  crc_table[243] = 615818150;
  crc_table[244] = -1160759803;
  crc_table[245] = -841546093;
  crc_table[246] = 1423857449;
  crc_table[247] = 601450431;
  crc_table[248] = -1285129682;
  crc_table[249] = -1000256840;
  crc_table[250] = 1567103746;
  crc_table[251] = 711928724;
  crc_table[252] = -1274298825;
  crc_table[253] = -1022587231;
  crc_table[254] = 1510334235;
  crc_table[255] = 755167117;

  // The register starts with all bits set.
  int crc = -1;
  for (byte b : str.getBytes()) {
      // Each byte is folded in by XOR-ing it with the low byte of the register to choose a table
      // entry, which is XOR-ed into the register shifted right by 8. The unsigned shift keeps the
      // high bits zero, and the & 0xFF mask keeps negative bytes inside the table.
      crc = (crc >>> 8) ^ crc_table[(crc ^ b) & 0xFF];
  }
  // All bits are inverted before returning.
  return ~crc;
 }

 /**
  * Turns a number string of up to 16 digits into 8 bytes, each byte holding the decimal value of
  * one two-digit pair.
  */
 public static byte[] localNoToHex(String localNo)
 {
  byte[] temp = new byte[8];
  int i = 0;
  int j = 0;
  StringBuffer bf = new StringBuffer();
  if (null != localNo)
  {
   // 超过16位，直接看成超长

   if (localNo.length() < 16)
   {
    // Left-pads with zeros to 16 characters; for example, "12345" becomes "0000000000012345",
    // which later yields bytes 0,0,0,0,0,1,23,45.
    int len = 16 - localNo.length();
    for (int k = 0; k < len; k++)
    {
     bf.append("0");
    }
    bf.append(localNo);
   } else if (localNo.length() == 16)
   {
    bf.append(localNo);
   } else
   {
    // Inputs longer than 16 characters are replaced by this fixed 16-character string.
    bf.append("0111111111111111");
   }
  } else
  {
   // A null input gets the same fixed string as an over-long one.
   bf.append("0111111111111111");
  }
  for (i = 0, j = 0; i < 16; i += 2, j++)
  {
   // Byte.valueOf parses each pair as decimal, so pairs range from 00 to 99 and always fit a byte.
   // A non-digit character throws NumberFormatException.
   temp[j] = Byte.valueOf(bf.substring(i, i + 2));
  }
  return temp;
 }

 /**
  * 将long转成各位
  * 
  * @param num
  * @return
  */
 public static byte[] longToByte(long num)
 {
  long temp = num;
  byte[] b = new byte[8];
  for (int i = 0; i < b.length; i++)
  {
   // Little-endian: byte 0 holds the lowest 8 bits. For example, 258 becomes {2,1,0,0,0,0,0,0}.
   // bytestoLong reads this layout back.
   b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
   temp = temp >> 8; // 向右移8位
  }
  return b;
 }

 /**
  * 将short转换为高位在前的bytes
  * 
  * @param s
  * @return
  */
 public static byte[] shortTobytes(short s)
 {
  byte[] b = new byte[2];

  // Big-endian: for example, 511 becomes {0x01,0xFF}; byteToshort reverses it.
  b[0] = (byte) ((s >> 8) & 0xff);
  b[1] = (byte) ((s >> 0) & 0xff);

  return b;
 }

 /**
  * 将int转换为高位在前的bytes
  * 
  * @param itemp
  * @return
  */
 public static byte[] intTobytes(int itemp)
 {
  byte[] b = new byte[4];

  // Big-endian, for example 0x01020304 becomes {1,2,3,4}; bytesToint reads this order back.
  b[0] = (byte) ((itemp >> 24) & 0xff);
  b[1] = (byte) ((itemp >> 16) & 0xff);
  b[2] = (byte) ((itemp >> 8) & 0xff);
  b[3] = (byte) ((itemp >> 0) & 0xff);

  return b;
 }

 /**
  * 将bytes转换为long
  * 
  * @param b
  * @param offSet
  * @return
  */
 public static long bytestoLong(byte[] b, int offSet)
 {
  // 低位在前
  long i = b[offSet] & 0xff;
  // Reads eight little-endian bytes starting at offSet, so offSet + 7 must be inside the array.
  // Each byte is masked before the cast to long, so negative bytes do not sign-extend into higher
  // bits.
  i |= ((long) (b[offSet + 1] & 0xff) << 8);
  i |= ((long) (b[offSet + 2] & 0xff) << 16);
  i |= ((long) (b[offSet + 3] & 0xff) << 24);
  i |= ((long) (b[offSet + 4] & 0xff) << 32);
  i |= ((long) (b[offSet + 5] & 0xff) << 40);
  i |= ((long) (b[offSet + 6] & 0xff) << 48);
  i |= ((long) (b[offSet + 7] & 0xff) << 56);
  return i;
 }

 /**
  * 将bytes转换int
  * 
  * @param b
  * @param offSet
  * @return
  */
 public static int bytesToint(byte[] b, int offSet)
 {
  int rs = 0;
  rs = b[offSet] & 0xff;
  // Shifts in one big-endian byte per step over four bytes; {1,2,3,4} becomes 0x01020304.
  for (int i = 1; i < 4; i++)
  {
   rs <<= 8;
   rs += (b[offSet + i] & 0xff);
  }
  return rs;
 }

 /**
  * 将bytes转换short
  * 
  * @param b
  * @param offset
  * @return
  */
 public static short byteToshort(byte[] b, int offset)
 {
  // The high byte's sign extension only affects bits above 16, which the short cast drops. & binds
  // tighter than |, so only the low byte is masked; {0x01,(byte)0xFF} gives 511.
  return (short) (((b[offset] << 8) | b[offset + 1] & 0xff));
 }

 /**
  * String转成定长byte数组，不足部分补0；字节数不小于len时返回全0数组
  * 
  * @param str
  * @param len
  * @return
  */
 public static byte[] ostringToHex(String str, int len)
 {
  byte[] temp = new byte[len];
  // A null or empty string returns len zero bytes.
  if (null != str && str.length() >= 1)
  {
   byte[] strByte = str.getBytes();
   // The bytes are copied only when they are strictly fewer than len, so every non-zero result
   // ends in at least one 0 byte. For example, "ab" with len 4 gives 'a','b',0,0.
   if (strByte.length < len)
   {
    for (int j = 0; j < strByte.length; j++)
    {
     temp[j] = strByte[j];
    }
   }
  }
  return temp;
 }

 /**
  * 将int型数据转化为byte[]型数据
  * 
  * @param iSource
  * @param iArrayLen
  * @return
  */
 public static byte[] toByteArray(int iSource, int iArrayLen)
 {
  byte[] bLocalArr = new byte[iArrayLen]; 
  int j = 0;
  // 高位在前
  for (int i = (iArrayLen - 1); i > -1; i--)
  {
   // Fills from the last index backwards, putting the least significant byte at the end;
   // toByteArray(300, 2) gives {1,44}.
   bLocalArr[i] = (byte) ((iSource >> 8 * j) & 0xff);
   j++;
  }
  return bLocalArr;
 }

 /**
  * 将char型数据转化为byte[]型数据
  * 
  * @param iSource
  * @return
  */
 public static byte[] charToByteArray(char iSource)
 {
  byte[] bLocalArr = new byte[2]; 
  int j = 0;
  // 高位在前
  for (int i = 1; i > -1; i--)
  {
   // Same big-endian layout as toByteArray with a fixed length of 2.
   bLocalArr[i] = (byte) ((iSource >> 8 * j) & 0xff);
   j++;
  }
  return bLocalArr;
 }

 /**
  * 将date型数据转化为byte[]型数据
  * 
  * @param date
  * @return
  */
 public static byte[] dateToByteArray(Date date)
 {
  // Formats the date and splits it into six numeric fields; MM gives the month as 1-12, not
  // Calendar's 0-11.
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
  String[] ds = sdf.format(date).split(",");
  byte[] temp = new byte[7];
  // 高位在前
  int i = 0;
  // The year takes two big-endian bytes; each later field takes one byte, for seven bytes in all.
  byte[] t = toByteArray(Integer.valueOf(ds[0]), 2);
  for (i = 0; i < t.length; i++)
  {
   temp[i] = t[i];
  }
  // Fields are written in order month, day, hour, minute, second; each fits in one byte.
  temp[i++] = Integer.valueOf(ds[1]).byteValue();
  temp[i++] = Integer.valueOf(ds[2]).byteValue();
  temp[i++] = Integer.valueOf(ds[3]).byteValue();
  temp[i++] = Integer.valueOf(ds[4]).byteValue();
  temp[i++] = Integer.valueOf(ds[5]).byteValue();
  return temp;
 }
 
 
 /**
  * 将array转成sessionid
  * 
  * @param id
  * @return
  */
 public static String SessionID2String(byte[] id)
 {
  // Concatenates each byte's signed decimal text with no separator; {1,-2,30} becomes "1-230".
  StringBuffer s = new StringBuffer();
  for (int i = 0; i < id.length; i++)
  {
   s.append(String.valueOf(id[i]));
  }
  return s.toString();
 }

 /**
  * 求异或校验值 并非校验 请注意
  * 
  * @param s
  * @return
  */
 public static byte check(byte[] s)
 {
  // XOR of every byte in the array; an empty array throws ArrayIndexOutOfBoundsException at s[0].
  int iRet = s[0];
  for (int i = 1; i < s.length; i++)
  {
   iRet = iRet ^ s[i];
  }
  return (byte) iRet;
 }

 /**
  * 接长数组
  * 
  * @param a
  * @param size
  * @return
  */
 public static byte[] expandArray(byte[] a, int size)
 {
  // Grows the array only when size is larger: the copy keeps the old bytes and pads with zeros.
  // Otherwise the same array object is returned, never shortened.
  if (size > a.length)
  {
   byte[] t = new byte[size];
   System.arraycopy(a, 0, t, 0, a.length);
   return t;
  } else
  {
   return a;
  }
 }

 /**
  * 更新xfinder
  * 
  * @param c
  * @param fileName
  */
 public static void updateXFinder(Context c, String fileName)
 {
  File apk = new File(fileName);
  Intent intent = new Intent(Intent.ACTION_VIEW);
  intent.addCategory(Intent.CATEGORY_DEFAULT);
  // Targets the package-installer activity by explicit component name, with the file path as a
  // file: URI and the APK MIME type.
  intent.setComponent(new ComponentName("com.android.packageinstaller",
    "com.android.packageinstaller.PackageInstallerActivity"));
  intent.setDataAndType(Uri.fromFile(apk),
    "application/vnd.android.package-archive");
  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
  // Any failure to start the installer is swallowed, so the method returns silently with nothing
  // shown.
  try
  {
   c.startActivity(intent);
  }catch(Exception ex){
   
  }
 }

 public static void startDial(Context c, String number)
 {
  // ACTION_DIAL opens the dialer with the number filled in and does not place the call; the number
  // is inserted into the URI as given.
  Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
    + number));
  c.startActivity(myIntentDial);

 }

 public static int dip2px(Context context, float dipValue)
 {
  final float scale = context.getResources().getDisplayMetrics().density;
  // Adding 0.5 before truncating rounds to the nearest pixel for positive values; at density 1.5,
  // 11 dip gives 16.5 + 0.5 = 17 pixels.
  return (int) (dipValue * scale + 0.5f);
 }

 public static int px2dip(Context context, float pxValue)
 {
  final float scale = context.getResources().getDisplayMetrics().density;
  // Inverse of dip2px with the same rounding; at density 1.5, 17 pixels gives 11.33 + 0.5,
  // truncated to 11 dip.
  return (int) (pxValue / scale + 0.5f);
 }

 public static String getScreenStyle()
 {
  // Only these exact width and height pairs are recognized; every other size, including the same
  // pair swapped, returns "UNKNOW".
  if (MyApplication.SCREEN_WIDTH == 320
    && MyApplication.SCREEN_HEIGHT == 480)
  {
   return "HVGA";
  } else if ((MyApplication.SCREEN_WIDTH == 480 && MyApplication.SCREEN_HEIGHT == 800))
  {
   return "WVGA";
  } else if ((MyApplication.SCREEN_WIDTH == 480 && MyApplication.SCREEN_HEIGHT == 854))
  {
   return "FWVGA";
  } else if (((MyApplication.SCREEN_WIDTH == 600 && MyApplication.SCREEN_HEIGHT == 1024)))
  {
   return "WSVGA";
  } else
  {
   return "UNKNOW";
  }
 }

 public static String[] handleAddress(String startAdd, String endAdd)
 {
  String[] result;
  // If either address is null, empty or whitespace-only, both are returned unchanged.
  if (Utils.isStringEmpty(startAdd) || Utils.isStringEmpty(endAdd))
  {
   result = new String[2];
   result[0] = startAdd;
   result[1] = endAdd;
   return result;
  }
  result = new String[2];
  // Only the first address loses a leading "中国"; the prefix comparison below still uses the
  // unstripped startAdd.
  if (startAdd.startsWith("中国"))
  {

   result[0] = startAdd.substring(2);
  } else
  {
   result[0] = startAdd;
  }
  
  // Only the first count - 1 characters are compared, where count is the shorter length.
  int count = Math.min(startAdd.length(), endAdd.length());
  int index = 0;
  // Identical addresses take the full shorter length minus one as the shared prefix length.
  if (startAdd.equals(endAdd))
  {
   index = count - 1;
  } else
  {
   // index becomes the position of the first differing character. If no difference is found in the
   // compared range, index stays 0 and the shared prefix is empty.
   for (int i = 0; i < count - 1; i++)
   {
    String s = startAdd.substring(i, i + 1);
    String e = endAdd.substring(i, i + 1);
    System.out.println("s:" + s + "e:" + e);
    if (!s.equals(e))
    {
     index = i;
     break;
    }
   }
  }
  // same is the common prefix, and both addresses hold it at the same positions, so indexes found
  // in it are valid for endAdd as well.
  String same = startAdd.substring(0, index);
  
  System.out.println(same);
  
  
  // Markers are searched only in the shared prefix.
  int provenceIndex = same.indexOf("省");
  int cityIndex = same.indexOf("市");
  // "区" takes precedence; "县" is only looked for when the prefix has no "区".
  int areaIndex = -1;
  if(same.indexOf("区")==-1)
   areaIndex =  same.indexOf("县");
  else
   areaIndex = same.indexOf("区");
  // The most specific shared marker wins, and the second address keeps only the text after it. For
  // "广东省深圳市南山区A路" and "广东省深圳市福田区B路", the prefix is "广东省深圳市", cityIndex is 5, and the result is
  // "福田区B路".
  if (areaIndex != -1 && areaIndex <= same.length()-1)
  {
   result[1] = endAdd.substring(areaIndex + 1);
  }else if(cityIndex != -1)
  {
   result[1] = endAdd.substring(cityIndex + 1);
  }else if(provenceIndex != -1)
  {
   result[1] = endAdd.substring(provenceIndex + 1);
  }else if(same.length()==2)
  {
   result[1] = endAdd.substring(2);
  }else
  {
   result[1] = endAdd;
  }
  return result;
 }

 /**
  * 统一日期格式（到日），返回String
  */
 public static String formatDate(String time) {
	 
	 
	 // An empty string is returned as is; otherwise the text is parsed and re-printed, so a
	 // single-digit month or day gets a leading zero.
	 if(!"".equals(time)){
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		  
		  try {
			 
			  // If parsing fails, the input comes back unchanged; a null argument reaches here,
			  // fails, and returns null.
			  Date date = sdf.parse(time);
			  String s = sdf.format(date);
			  time =s ;
			  
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	 }
	 return time;
 }
 
 public static String timeGap(String endTime,String beginTime)
 {
	 String result = null;
	 // Both arguments must match "yyyy-MM-dd HH:mm:ss"; if either fails to parse, the result is
	 // null.
	 SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{ 
			Date begin = dfs.parse(beginTime);  
			Date end = dfs.parse(endTime);
			
			// 除以1000是为了转换成秒，两端各自去掉不足一分钟的秒数
			long b = begin.getTime() / 1000;
			long e = end.getTime() / 1000;
			b = b - (b % 60);
			// For example, a begin of 3650 s truncates to 3600 and an end of 7330 s truncates to
			// 7320. The difference is 3720 s, which gives 0 days, 1 hour and 2 minutes.
			long second = e - (e % 60) - b;
			long day = second / (24 * 3600);
			long hour = second % (24 * 3600) / 3600;
			long minute = second % 3600 / 60; 

			StringBuffer sb = new StringBuffer("");
			// Zero parts are left out, so a gap under one minute, or an end before the begin,
			// produces an empty string rather than null.
			if(day>0)
				sb = sb.append(day+"天");
			if(hour>0)
				sb = sb.append(hour+"小时");
			if(minute>0)
				sb = sb.append(minute+"分钟");
			
			result = sb.toString() ;
		}
		catch (ParseException e)
		{
	        e.printStackTrace() ;
		}
		return result ;
	 
 }
}
