package GmailAPI;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class EMailTest
{
    /**
     * Field names are kept as they stand; only the smtps setup on 465 is encrypted from the first
     * byte.
     */
    static final ServerSetup TTL = new ServerSetup(587, "127.0.0.1", "smtp");
    static final ServerSetup SSL = new ServerSetup(465, "127.0.0.1", "smtps");
    GreenMail server;
    @TempDir Path dir;

    // Starts the stand-in with the one login that the path under test must use.
    EMail start(String login, ServerSetup... setups) throws Exception
    {
        server = new GreenMail(setups);
        server.start();
        // Arguments are address, login and password, so the login form picks which path can log
        // in.
        server.setUser("me@mail.example", login, "secret");
        EMail mail = new EMail("a@mail.example");
        mail.setFROMandPASSWORD("me@mail.example", "secret");
        mail.SUBJECT = "December expenses";
        mail.MESSAGE_TEXT = "Total: 42";
        return mail;
    }

    @AfterEach
    void stop()
    {
        if(server!=null) server.stop();
    }

    @Test
    void sendsPlainTextToEveryRecipient() throws Exception
    {
        EMail mail = start("me", TTL);
        // A comma-separated TO must yield one delivered copy per address, hence two messages.
        mail.TO = "a@mail.example, b@mail.example";
        mail.SendMail();
        Message[] received = server.getReceivedMessages();
        assertEquals(2, received.length);
        // The test expects EMail to add the display name "Expense Manager" to FROM.
        assertEquals("Expense Manager <me@mail.example>", received[0].getFrom()[0].toString());
        assertEquals(mail.SUBJECT, received[0].getSubject());
        assertEquals(mail.MESSAGE_TEXT, received[0].getContent());
    }

    @Test
    void sendsAttachment() throws Exception
    {
        assertAttachmentSent(start("me", TTL));
    }

    @Test
    void fallsBackToSslWithAttachment() throws Exception
    {
        assertAttachmentSent(start("me@mail.example", SSL));
    }

    void assertAttachmentSent(EMail mail) throws Exception
    {
        // The file lives in the per-test temp dir and is compared byte for byte below.
        Path file = Files.writeString(dir.resolve("report.csv"), "date,amount;2026-12-01,42");
        mail.setATTACHMENT_FILEPATH(file.toString());
        mail.SendMail();
        Multipart parts = (Multipart) server.getReceivedMessages()[0].getContent();
        // The expected layout is the text part first and the file second.
        assertEquals(2, parts.getCount());
        assertEquals(mail.MESSAGE_TEXT, parts.getBodyPart(0).getContent());
        Part attached = parts.getBodyPart(1);
        assertEquals("report.csv", attached.getFileName());
        assertEquals(Files.readString(file), new String(attached.getInputStream().readAllBytes()));
    }

    @Test
    void sendsSslMail() throws Exception
    {
        start("me@mail.example", SSL).SendSSLMail();
        Message[] received = server.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("a@mail.example", received[0].getAllRecipients()[0].toString());
    }

    @Test
    void reportsErrors() throws Exception
    {
        // With no TO set, both methods must fail before any connection, so no server runs yet.
        assertEquals("TO address is mandatory", assertThrows(Exception.class, () -> new EMail().SendMail()).getMessage());
        assertEquals("TO address is mandatory", assertThrows(Exception.class, () -> new EMail().SendSSLMail()).getMessage());

        EMail mail = start("me", TTL, SSL);
        // A second account gives the full-address login as well, so both paths reach
        // authentication and both answer 535 to the wrong password.
        server.setUser("other@mail.example", "me@mail.example", "secret");
        mail.setFROMandPASSWORD("me@mail.example", "wrong");
        String error = assertThrows(Exception.class, mail::SendMail).getMessage();
        assertTrue(error.matches("(?s)MAIL COULD NOT BE SENT.*TTL ERROR -\n535 .*SSL ERROR -\n535 .*"), error);

        mail.setFROMandPASSWORD("me@mail.example", "secret");
        // The rejected null FROM must leave the valid FROM and password in effect, which the send
        // below confirms.
        assertEquals("Invalid Email Address", assertThrows(Exception.class, () -> mail.setFROMandPASSWORD(null, "wrong")).getMessage());
        mail.SendMail();
        assertEquals("Expense Manager <me@mail.example>", server.getReceivedMessages()[0].getFrom()[0].toString());
    }
}
