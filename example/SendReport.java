// Plays the calling application's part: sends one mail through GmailAPI.EMail.
// Arguments: FROM PASSWORD TO [ATTACHMENT]
import GmailAPI.EMail;

public class SendReport
{
    public static void main(String[] args) throws Exception
    {
        EMail mail = new EMail(args[2]);
        mail.setFROMandPASSWORD(args[0], args[1]);
        if(args.length > 3) mail.setATTACHMENT_FILEPATH(args[3]);
        mail.SendMail();
        System.out.println("Sent to " + mail.TO);
    }
}
