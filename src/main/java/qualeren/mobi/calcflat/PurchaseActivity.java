/*
 * Shows a screen offering the full-version unlock and passes the purchase through BillingManager.
 * The manager is created in onCreate, connected on every resume and disconnected in onDestroy. A
 * tap on the button launches the purchase flow, and onActivityResult hands the result back to the
 * same manager.
 */
package qualeren.mobi.calcflat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import qualeren.mobi.calcflat.util.BillingManager;
import qualeren.mobi.calcflat.util.LanguageHelper;

import mobi.qualeren.calculator.plus.R;

public class PurchaseActivity extends Activity implements View.OnClickListener{
    private BillingManager purchaseHelper;
    private Button purchaseButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before the layout is inflated, so the strings on this
        // screen use it.
        LanguageHelper.applyLanguage(getApplicationContext());
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_purchase);
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.ic_back);
        actionBar.setHomeButtonEnabled(true);
        
        purchaseButton = (Button)findViewById(R.id.btnPurchase);
        purchaseButton.setOnClickListener(this);
        
        purchaseHelper  = new BillingManager(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume, including the first one after onCreate, so the connection is
        // set up before the button can be tapped.
        purchaseHelper.connect();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The product id is fixed, so this screen only ever sells this one item.
        purchaseHelper.launchPurchase("mobi.qualeren.calculator.plus.full", this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	purchaseHelper.disconnect();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a successful result that carries data counts as a purchase. A cancelled or empty
        // result leaves the screen open.
        if (resultCode == RESULT_OK && data!=null) {
        	purchaseHelper.handlePurchaseResult(data);
            purchaseButton.setVisibility(View.GONE);
            finish();
            // The application context is used so the toast still shows after finish() closes this
            // activity.
            Toast.makeText(getApplicationContext(), getString(R.string.unlock_success), Toast.LENGTH_LONG).show();
        }
    }
}
