package ir.norvarel.music.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ir.norvarel.music.app.EmailActivity;
import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * E-mails the message (pref "smsMsg") to the ticked recipients whose code is an address, one
 * message each, over SMTP with the account that EmailActivity stored. Each recipient is marked
 * sent or failed through EmailActivity.setDataSentDone / setDataFailed as its message goes.
 */
public class ServicesEmail extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final List<Country> recipients = new ArrayList<>();
        for (Country country : FragmentSmsContactList.countryList) {
            if (country.code != null && country.code.contains("@") && country.isSelected()) recipients.add(country);
        }
        // The history screens refuse to clear it while this runs; a failed mail is marked and passed.
        ServicesSend.isRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Country country : recipients) {
                    try {
                        Transport.send(message(country.code), SharedPref.read(ServicesEmail.this, "appEmail_edt"),
                                SharedPref.read(ServicesEmail.this, "appPassword_edt"));
                        EmailActivity.setDataSentDone(Collections.singletonList(country));
                    } catch (Exception e) {
                        e.printStackTrace();
                        EmailActivity.setDataFailed(Collections.singletonList(country));
                    }
                }
                ServicesSend.isRun = false;
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private Message message(String to) throws Exception {
        String port = SharedPref.read(this, "port_edt");
        Properties properties = new Properties();
        properties.put("mail.smtp.host", SharedPref.read(this, "smpt_edt"));
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.auth", "true");
        // 465 is the port of SMTP over SSL; the others upgrade to TLS when the server offers it.
        properties.put("mail.smtp.ssl.enable", String.valueOf(port.equals("465")));
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.connectiontimeout", "30000");
        properties.put("mail.smtp.timeout", "30000");
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        String from = SharedPref.read(this, "fromEmail_edt").trim();
        message.setFrom(new InternetAddress(from.length() > 0 ? from : SharedPref.read(this, "appEmail_edt"),
                SharedPref.read(this, "fromTitle_edt"), "UTF-8"));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        // EmailActivity stores a single space when no copy is wanted.
        if (SharedPref.read(this, "cc_edt").trim().length() > 0) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(SharedPref.read(this, "cc_edt")));
        }
        message.setSubject(SharedPref.read(this, "subject_edt"), "UTF-8");
        message.setText(SharedPref.read(this, "smsMsg"), "UTF-8");
        return message;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
