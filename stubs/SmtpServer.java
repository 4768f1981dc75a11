// Stand-in for Gmail's SMTP servers, to try the example by hand: GreenMail on 127.0.0.1, port 587
// (smtp) and 465 (smtps, serving stubs/smtp.p12). Arguments: FROM PASSWORD; that account logs in
// with its local part (STARTTLS path) or its full address (SSL path). Prints each mail it receives.
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class SmtpServer
{
    public static void main(String[] args) throws Exception
    {
        System.setProperty("greenmail.tls.keystore.file", "stubs/smtp.p12");
        GreenMail server = new GreenMail(new ServerSetup[] {
            new ServerSetup(587, "127.0.0.1", "smtp"), new ServerSetup(465, "127.0.0.1", "smtps")});
        server.start();
        server.setUser(args[0], args[0].split("@")[0], args[1]);
        server.setUser("full." + args[0], args[0], args[1]);
        System.out.println("Stand-in SMTP server on 127.0.0.1:587 and 127.0.0.1:465");
        for(int shown = 0; ; Thread.sleep(500))
        {
            MimeMessage[] received = server.getReceivedMessages();
            for(; shown < received.length; shown++)
                System.out.println("---- received:\n" + GreenMailUtil.getWholeMessage(received[shown]));
        }
    }
}
