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
  public void onQueryResponse(PPYSocialQuery query, JSONObject jObject) {
    dismiss();
    if (jObject != null) {
      PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
      record.setRecordID(jObject.optInt("id", 0));
      record.setSenderUserID(jObject.optInt("sender_id", 0));
      record.setReceiverUserID(jObject.optInt("receiver_id", 0));
      record.setMessage(jObject.optString("message", null));
      int payload_type = jObject.optInt("payload_type", 0);
      String payload = jObject.optString("payload", null);
      if (payload_type == 0) {
        record.setPayload(payload);
      } else {
        byte[] payload_byte = payload != null ? android.util.Base64.decode(payload, android.util.Base64.DEFAULT) : null;
        record.setPayloadBinary(payload_byte);
      }
      try {
        activity.finish();
      } catch (Exception e) {
        ButtonDialog.Builder.debugWarn("Failed to finish the activity: " + e);
      }
      ChallengeDelegates.instance().fireChallengeAccepted(record);
    }
  }
}
