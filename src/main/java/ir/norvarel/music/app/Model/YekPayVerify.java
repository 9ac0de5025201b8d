package ir.norvarel.music.app.Model;

/** YekPay's answer to a payment verification; Code 100 is success. */
public class YekPayVerify {

    public int Code;
}
