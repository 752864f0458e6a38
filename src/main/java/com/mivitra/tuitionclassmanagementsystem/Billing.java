/*
 * Runs an in-app purchase screen through the anjlab BillingProcessor. onCreate creates and
 * initializes the processor with this activity as its handler, and purchaseItem starts buying
 * product "22". The library reports back through the IBillingHandler callbacks, which write
 * results into a status TextView and toasts, and onDestroy releases the processor.
 * StringToJsonObject is a separate helper that builds a JSON object from argument pairs.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONObject;

public class Billing extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    public BillingProcessor billingProcessor;
    public TextView statusView;

    /**
     * Consecutive arguments pair up as key and value, e.g. ("a","1","b") gives {"a":"1"} because
     * the bound length − 1 drops an odd last argument; an empty call gives {}, and a repeated key
     * keeps its later value.
     */
    public String StringToJsonObject(String... args){
        JSONObject jsonObject = new JSONObject();
        try {
            // A null key makes put throw; the catch then returns only the pairs added before it.
            for (int i = 0; i < args.length - 1;i=i+2  ) {
                jsonObject.put(args[i], args[i+1]);
            }
        }catch (Exception e){

        }
        return jsonObject.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor returns true when the result belongs to its purchase flow; only other
        // results reach super and append "Final".
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            statusView.append("Final");
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        try {
            // Consuming the purchase lets the same product be bought again; details are shown only
            // when consumption succeeds.
            if (billingProcessor.consumePurchase(productId)) {
                statusView.setText(details.purchaseInfo.responseData + "\n");
                statusView.append(details.purchaseInfo.signature + "\n");
                statusView.append(details.orderId + "\n");
                statusView.append(details.purchaseToken + "\n");
                statusView.append(details.productId + "\n");

                // These five toasts queue and appear one after another.
                Toast.makeText(getApplication(),details.purchaseInfo.responseData,Toast.LENGTH_LONG).show();
                Toast.makeText(getApplication(),details.purchaseInfo.signature,Toast.LENGTH_LONG).show();
                Toast.makeText(getApplication(),details.orderId,Toast.LENGTH_LONG).show();
                Toast.makeText(getApplication(),details.purchaseToken,Toast.LENGTH_LONG).show();
                Toast.makeText(getApplication(),details.productId,Toast.LENGTH_LONG).show();


            } else
                Toast.makeText(getApplication(),"onProductPurchased product could not have been consumed",Toast.LENGTH_LONG).show();
        }catch (Exception e){
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only codes 1, 3 and 5 produce output; any other code is ignored.
        switch (errorCode){
            case 1:
                //user canceled transaction
                statusView.setText("onBillingError,User canceled purchase");
                Toast.makeText(getApplication(),"onBillingError,User canceled purchase",Toast.LENGTH_LONG).show();break;
            case 3:
                //Billing Not Supported
                Toast.makeText(getApplication(),"onBillingError,Billing Not Supported",Toast.LENGTH_LONG).show();
                statusView.setText("onBillingError,Billing Not Supported");
                break;
            case 5:
                //Invalid arguments provided to the API
                Toast.makeText(getApplication(),"onBillingError,Invalid arguments provided to the API."+"Error code:"+errorCode,Toast.LENGTH_LONG).show();
                statusView.setText("onBillingError,Invalid arguments provided to the API."+"Error code:");

        }
    }

    @Override
    public void onBillingInitialized() {
        Toast.makeText(getApplicationContext(),"Available",Toast.LENGTH_LONG).show();

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        // Passing this activity as the handler routes every billing callback back into the methods
        // above; onBillingInitialized fires once initialize() has connected.
        billingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        billingProcessor.initialize();
        statusView = (TextView) findViewById(R.id.textView40);

    }

    public void purchaseItem(View v) {
        // The product id "22" is passed to the purchase flow as it stands.
        billingProcessor.purchase(this, "22");

    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that comes before onCreate assigned the processor;
        // release() disconnects it from the billing service.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
