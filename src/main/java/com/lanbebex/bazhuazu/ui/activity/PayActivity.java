/*
 * Takes a restaurant bill amount and, through a payment-method dialog, moves on to
 * RestaurantPayBuildCodeActivity. The amount field's text watcher tints the submit button's shape
 * background gray when empty and yellow otherwise. Each submit click inflates a new dialog whose
 * two rows set payWay (0 Alipay, 1 WeChat) and swap the check images, and whose confirm row opens
 * the next screen with the "orderId" extra this screen was started with.
 */
package com.lanbebex.bazhuazu.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.util.DialogUtil;
import com.jaeger.library.StatusBarUtil;

public class PayActivity extends Activity {
    private ImageView head_left;
    private TextView title;
    private RelativeLayout relativeLayout_title;
    private EditText edit_pauNumber;
    private Button submitButton;
    /**
     * Chosen payment method, 0 for Alipay and 1 for WeChat; reset to 0 every time the dialog
     * opens.
     */
    private int payWay;
    /**
     * The submit button's background, cast to GradientDrawable so its fill and stroke can be
     * changed; a layout giving the button another drawable type would make the cast throw.
     */
    private GradientDrawable drawable;
    private ImageView zfb_img;
    private ImageView wx_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.yellow_));
        initviews();
        super.onCreate(savedInstanceState);

    }

    private void initviews() {
        title = (TextView) findViewById(R.id.head_title);
        edit_pauNumber = (EditText) findViewById(R.id.pay_number);
        submitButton = (Button) findViewById(R.id.submit_button);
        head_left = (ImageView) findViewById(R.id.head_image_left);
        head_left.setBackgroundResource(R.drawable.common_bt_navbar_back_normal);
        title.setText("餐厅买单");
        title.setTextColor(getResources().getColor(R.color.c333));
        drawable = (GradientDrawable) submitButton.getBackground();
        // Gives the button a 2-pixel stroke in the translucent colour, set once at start-up.
        drawable.setStroke(2, getResources().getColor(R.color.translucent));
        edit_pauNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compares the whole current text with "", so whitespace alone still counts as an
                // amount and turns the button yellow.
                if (edit_pauNumber.getText().toString().equals("")) {
                    drawable.setColor(getResources().getColor(R.color.gray_9));
                } else {
                    drawable.setColor(getResources().getColor(R.color.yellow_));

                }


            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWay = 0;
                // A fresh dialog view is inflated per click, and zfb_img and wx_img are re-pointed
                // to its images, so the row listeners always change the dialog that is currently
                // open.
                View dview = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
                zfb_img = (ImageView) dview.findViewById(R.id.zfb_img);
                wx_img = (ImageView) dview.findViewById(R.id.wx_img);
                // Kept final so the confirm listener can dismiss this dialog.
                final Dialog dialog = DialogUtil.toShowSeclectPayWayDialog(PayActivity.this, dview);
                dview.findViewById(R.id.zfb).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payWay = 0;
                                // Alipay row: records choice 0 and shows the selected image on
                                // Alipay and the plain one on WeChat.
                                zfb_img.setImageResource(R.drawable.right_pay_select);
                                wx_img.setImageResource(R.drawable.right_pay);
                            }
                        }
                );
                dview.findViewById(R.id.wx).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // WeChat row: records choice 1 and mirrors the image swap.
                                payWay = 1;
                                zfb_img.setImageResource(R.drawable.right_pay);
                                wx_img.setImageResource(R.drawable.right_pay_select);

                            }
                        }
                );
                dview.findViewById(R.id.go).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (payWay == 0) {
                                }
                                // Opens the next screen before dismissing, so the dialog closes
                                // whichever way was picked. The receipt is of the order this screen
                                // was opened for.
                                startActivity(new Intent(PayActivity.this, RestaurantPayBuildCodeActivity.class)
                                        .putExtra("orderId", getIntent().getStringExtra("orderId")));
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    private void zfbPay() {

    }

    private void wxPay() {

    }
}
