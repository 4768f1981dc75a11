/*
 * Builds and sends a plain or single-attachment email through Gmail's SMTP server using JavaMail.
 * Callers set the public fields (TO is required), optionally set sender credentials and an
 * attachment, then call SendMail. SendMail tries STARTTLS on port 587 and falls back to
 * SendSSLMail on any failure. Both send paths build the same message shape: a text body alone, or
 * a multipart of text plus one file.
 */
package GmailAPI;

import java.nio.file.Paths;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EMail 
{
    /**
     * Must be set before sending; both send methods throw when it is null.
     */
    public String TO=null;
    private String FROM="sender@mail.example";
    private String USERNAME="sender";
    private String PASSWORD="YOUR_PASSWORD";
    public String SUBJECT=" - GMAIL API - ";
    public String MESSAGE_TEXT="Hi,\n\nThis is a test mail.";
    public String APP_NAME="Expense Manager";
    /**
     * Set it through setATTACHMENT_FILEPATH so that ATTACHMENT_FILENAME stays matched; a non-null
     * path switches sending to a multipart message.
     */
    public String ATTACHMENT_FILEPATH=null;
    public String ATTACHMENT_FILENAME=null;
    
    /**
     * Derives the login name from the text before the first "@" of the default sender.
     */
    public EMail() {USERNAME=FROM.split("@")[0];}
    public EMail(String to) {this.TO=to;}
    public void setATTACHMENT_FILEPATH(String ATTACHMENT_FILEPATH)
    {
        this.ATTACHMENT_FILEPATH=ATTACHMENT_FILEPATH;
        // Keeps only the last path element as the name the recipient sees, e.g. "reports/out.csv"
        // gives "out.csv".
        ATTACHMENT_FILENAME=Paths.get(ATTACHMENT_FILEPATH).getFileName().toString();
    }
    public void setFROMandPASSWORD(String FROM,String PASSWORD) throws Exception
    {
        // A null FROM makes split throw, which is reported as an invalid address. A value without
        // "@" is accepted whole, e.g. "user@host" gives USERNAME "user" and "user" stays "user".
        try{
        this.USERNAME=FROM.split("@")[0];
        this.FROM=FROM;
        this.PASSWORD=PASSWORD;
        }
        catch(Exception E){throw new Exception("Invalid Email Address");}
    }
    /**
     * Supplies credentials to the SSL session; unlike SendMail, it logs in with the full FROM
     * address rather than USERNAME.
     */
    class SocialAuth extends Authenticator
    {
        
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(FROM,PASSWORD);
        }
    }
    /**
     * Sends over an SSL connection to the same host; it is called directly or as SendMail's
     * fallback.
     */
    public void SendSSLMail() throws Exception
    {
        if(TO==null) throw new Exception("TO address is mandatory");
        String SMTP_HOST="smtp.gmail.com";
        Properties props=new Properties();
        props.put("mail.smtp.host",SMTP_HOST);
        props.put("mail.smtp.auth","true");
        props.put("mail.debug","false");
        props.put("mail.smtp.ssl.enable","true");
        Session session=Session.getInstance(props,
        new SocialAuth()
                );
        Message msg = new MimeMessage(session);
        InternetAddress from = new InternetAddress(FROM, APP_NAME);
        msg.setFrom(from);
        // Accepts exactly one recipient address, whereas SendMail parses TO as a comma-separated
        // list.
        msg.setRecipient(Message.RecipientType.TO,new InternetAddress(TO));
        msg.setSubject(SUBJECT);
        if(ATTACHMENT_FILEPATH==null)
        msg.setContent(MESSAGE_TEXT, "text/plain");
        else
        {
            // The first part carries the text and the second carries the file read from
            // ATTACHMENT_FILEPATH when the message is sent.
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(MESSAGE_TEXT);
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);
            messageBodyPart = new MimeBodyPart();
            DataSource source = new FileDataSource(ATTACHMENT_FILEPATH);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(ATTACHMENT_FILENAME);
            multipart.addBodyPart(messageBodyPart);
            msg.setContent(multipart);
        }
        Transport.send(msg);
    }
    /**
     * The first attempt uses STARTTLS on port 587 and logs in with USERNAME.
     */
    public void SendMail() throws Exception
    {
        if(TO==null) throw new Exception("TO address is mandatory");
        String host = "smtp.gmail.com";
        Properties props = new Properties();
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", "587");

        // Get the Session object and pass username and password
        Session session = Session.getInstance(props,
                new Authenticator() 
                {
                    protected PasswordAuthentication getPasswordAuthentication() 
                    {
                        return new PasswordAuthentication(USERNAME, PASSWORD);
                    }
                });
        try {
            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(FROM,APP_NAME));
            // parse allows several comma-separated recipients in TO.
            message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(TO));
            message.setSubject(SUBJECT);
            if(ATTACHMENT_FILEPATH==null)
                message.setText(MESSAGE_TEXT);
            else
            {
                BodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(MESSAGE_TEXT);
                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);
                messageBodyPart = new MimeBodyPart();
                DataSource source = new FileDataSource(ATTACHMENT_FILEPATH);
                messageBodyPart.setDataHandler(new DataHandler(source));
                messageBodyPart.setFileName(ATTACHMENT_FILENAME);
                multipart.addBodyPart(messageBodyPart); 
                message.setContent(multipart);
            }
            Transport.send(message); 
        } catch (Exception E) {
            // Any failure while building or sending, such as an unparsable TO or an unreadable
            // attachment, triggers one SSL retry. If that retry also fails, both error messages
            // are combined into one exception.
            System.err.println("TTL MAIL Failed - Trying SSL....");
            try
            {   SendSSLMail(); } 
            catch (Exception EE)
            {   throw new Exception("MAIL COULD NOT BE SENT :\n1.TTL ERROR -\n"+E.getMessage()+"\n\n2. SSL ERROR -\n"+EE.getMessage()); 
            }
        }
    }
}
