/*
 * Integer codes used when starting a screen for a result and for the result it sends back. Each
 * request code N pairs with return codes N01 and N02, such as 1 with 101 and 102.
 */
package com.torrivia.liu.utils;

public class Global {
    //请求码
    public static int RequestChangeOrderCode = 1;
    public static int ReturnChangeOrderCode = 101;
    public static int ReturnDeleteOrderCode = 102;

    public static int RequestAddReceiverCode = 2;
    public static int ReturnAddReceiverCode = 201;

    public static int RequestAddWishContentCode = 3;
    public static int ReturnAddWishContentCode = 301;

    public static int RequestSelectReceiverCode = 4;
    public static int ReturnSelectReceiverCode = 401;

    public static int RequestReceiverManagerCode = 5;
    public static int ReturnReceiverManagerCode = 501;

    public static int RequestSelectContactsCode = 6;
    public static int ReturnSelectContactsCode = 601;
}
