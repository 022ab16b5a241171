/*
 * Shows a non-cancelable spinner while a challenge-accept query runs, then turns the server's JSON
 * reply into a challenge record. On a reply it finishes the host activity and hands the record to
 * the challenge listeners, while a failure only dismisses the spinner and shows a toast.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

final public class ChallengeAcceptDialog extends ProgressDialog implements
    PPYSocialQuery.QueryDelegate {
  private Activity activity;

  public ChallengeAcceptDialog(Activity activity) {
    super(activity);
    this.activity = activity;
    setMessage("Accepting the challenge...");
    setCancelable(false);
  }

  /**
   * Sends the "w_challenge_accept" query with the record ID under "rid", with this dialog as the
   * query's delegate, so the callbacks below are what dismiss the spinner.
   */
  public void acceptChallenge(int recordID) {
    show();
    setIndeterminate(true);
    PPYSocialQuery query = new PPYSocialQuery("w_challenge_accept",
        this);
    query.put("rid", recordID);
    SocialManager.getInstance().submitQuery(query);
  }

  @Override
  public void onQueryFailed(PPYSocialQuery query, String error) {
    dismiss();
    UiHelper.toast("Failed to accept the challenge", false);
  }

  @Override
  public void onQueryResponse(PPYSocialQuery query, JSONObject response) {
    dismiss();
    // A null response only dismisses the spinner: no record is built, the activity stays open and
    // no listener is told.
    if (response != null) {
      PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
      record.setRecordID(response.optInt("id", 0));
      record.setSenderUserID(response.optInt("sender_id", 0));
      record.setReceiverUserID(response.optInt("receiver_id", 0));
      record.setMessage(response.optString("message", null));
      int payloadType = response.optInt("payload_type", 0);
      String payload = response.optString("payload", null);
      // Payload type 0 keeps the payload as text. Any other type is Base64-decoded into bytes, and
      // a missing payload stays null either way.
      if (payloadType == 0) {
        record.setPayload(payload);
      } else {
        byte[] payloadBytes = payload != null ? android.util.Base64.decode(payload, android.util.Base64.DEFAULT) : null;
        record.setPayloadBinary(payloadBytes);
      }
      // The activity is finished before listeners are told, and a failure to finish is only
      // logged, so the record is still delivered.
      try {
        activity.finish();
      } catch (Exception e) {
        ButtonDialog.Builder.debugWarn("Failed to finish the activity: " + e);
      }
      ChallengeDelegates.instance().fireChallengeAccepted(record);
    }
  }
}
