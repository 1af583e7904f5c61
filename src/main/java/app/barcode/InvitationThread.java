/*
 * Sends an invitation SMS on its own thread and reports the outcome through the decoder: a
 * confirmation when the message is sent, an error when it is not.
 */
package app.barcode;

class InvitationThread extends Thread {

    private final String phoneNumber;
    private final String inviteText;

    InvitationThread (String phoneNumber, String inviteText)
    {
        this.phoneNumber = phoneNumber;
        this.inviteText = inviteText;
    }

    public synchronized void run ()
    {
        if (ActionDispatcher.sendSms(phoneNumber, inviteText)) {
            BarCodeDecoder.showMessage(Language.translate("STR_DLG_INVITATION_SENT"));
            if (BarCodeDecoder.guard == 0) return;
        }
        BarCodeDecoder.showError(Language.translate("STR_ERROR_CAN_NOT_SEND_INVITATION"));
    }
}
