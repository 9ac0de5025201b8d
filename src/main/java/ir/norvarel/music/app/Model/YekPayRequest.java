package ir.norvarel.music.app.Model;

/** YekPay's answer to a payment request; Code 100 is success. The gateway's keys are capitalised. */
public class YekPayRequest {

    public int Code;
    public String Authority;
    public String Description;
}
