/*
 * Shows the outcome of a Paytm payment held in the shared Utility.paytmTransactionResult object.
 * onCreate sets the layout, then InitView binds the views and makes both the close button and the
 * back image finish the screen. It fills each field from its matching key and hides any field
 * whose key is absent. The STATUS value picks the success or failure label and tick image.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.util.Utility;

import org.json.JSONException;

/**
 * This activity is displays paytm's transaction response
 * it shows transaction id, status, date, amount, etc
 */

public class PaytmConfirmationActivity extends Activity {
	ImageView backImgView;
	TextView txnId,txnStatus,txnDate,txnAmount,bankName,bankTxnId,labelTransaction,gatewayName;
	Button btnClose;
	ImageView tick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setStatusBarColor(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paytm_confirmation);
		InitView();

	}

	/**
	 * Binds the views and fills them from the transaction object; a JSON error is caught here and
	 * leaves the screen partly filled.
	 */
	private void InitView() {
		try {

			backImgView = (findViewById(R.id.back));
			txnId = (TextView)findViewById(R.id.txn_Id);
			txnStatus = (TextView)findViewById(R.id.txn_status);
			txnAmount = (TextView)findViewById(R.id.txn_amount);
			txnDate = (TextView)findViewById(R.id.txn_date);
			bankName = (TextView)findViewById(R.id.bank_name);
			bankTxnId = (TextView)findViewById(R.id.bank_txn_id);
			gatewayName = (TextView)findViewById(R.id.gateway_name);
			labelTransaction = (TextView)findViewById(R.id.labelTransaction);
			tick = (ImageView)findViewById(R.id.tick);

			btnClose = (Button)findViewById(R.id.buuton_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			backImgView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});

			// show the details only if the response is not empty
			if (Utility.paytmTransactionResult != null){
				// Each view is visible only when its key is present; RESPMSG is shown in the
				// gateway view.
				txnId.setVisibility(Utility.paytmTransactionResult.has("TXNID")?View.VISIBLE:View.GONE);
				txnStatus.setVisibility(Utility.paytmTransactionResult.has("STATUS")?View.VISIBLE:View.GONE);
				txnAmount.setVisibility(Utility.paytmTransactionResult.has("TXNAMOUNT")?View.VISIBLE:View.GONE);
				txnDate.setVisibility(Utility.paytmTransactionResult.has("TXNDATE")?View.VISIBLE:View.GONE);
				bankName.setVisibility(Utility.paytmTransactionResult.has("BANKNAME")?View.VISIBLE:View.GONE);
				bankTxnId.setVisibility(Utility.paytmTransactionResult.has("BANKTXNID")?View.VISIBLE:View.GONE);
				gatewayName.setVisibility(Utility.paytmTransactionResult.has("RESPMSG")?View.VISIBLE:View.GONE);

				txnId.setText(Utility.paytmTransactionResult.has("TXNID") ? Utility.paytmTransactionResult.getString("TXNID") : "");
				txnStatus.setText(Utility.paytmTransactionResult.has("STATUS") ? Utility.paytmTransactionResult.getString("STATUS") : "");
				txnAmount.setText(Utility.paytmTransactionResult.has("TXNAMOUNT") ? Utility.paytmTransactionResult.getString("TXNAMOUNT") : "");
				txnDate.setText(Utility.paytmTransactionResult.has("TXNDATE") ? Utility.paytmTransactionResult.getString("TXNDATE") : "");
				bankName.setText(Utility.paytmTransactionResult.has("BANKNAME") ? Utility.paytmTransactionResult.getString("BANKNAME") : "");
				bankTxnId.setText(Utility.paytmTransactionResult.has("BANKTXNID") ? Utility.paytmTransactionResult.getString("BANKTXNID") : "");
				gatewayName.setText(Utility.paytmTransactionResult.has("RESPMSG") ? Utility.paytmTransactionResult.getString("RESPMSG") : "");

				// Must match "TXN_SUCCESS" exactly; any other value, for example "TXN_FAILURE",
				// gives the failure label and red tick.
				if (Utility.paytmTransactionResult.getString("STATUS").equals("TXN_SUCCESS")) {
					labelTransaction.setText(getResources().getString(R.string.TXN_SUCCESS));
					tick.setImageResource(R.drawable.green_tick);
				}
				else {
					labelTransaction.setText(getResources().getString(R.string.TXN_FAILED));
					tick.setImageResource(R.drawable.red_tick);
				}

			}
		} catch (JSONException json_e) {
			// A missing STATUS throws here after the text fields are already set, so the label and
			// tick keep their layout defaults.
			json_e.printStackTrace();
		}
	}// InitView()

}
