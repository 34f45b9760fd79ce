/*
 * Lists the third-party payment methods with an icon, a title and an on/off switch each. The icon
 * is loaded from a file named after the last part of its URL, and a download is started when that
 * file is missing. Each switch state is kept in the "ThirdPaySetting" preferences under the
 * method's pay id. Turning a switch on registers the method through ThirdPay. Turning off one of
 * the bound methods first asks for confirmation in a dialog, while other methods are disabled
 * straight away.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.DownloadPNG;
import com.obtetec.gettaxi.data.ThirdPay;
import com.obtetec.util.ArrayListAdapter;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

public class ThirdPaySwitchAdapter extends ArrayListAdapter<ThirdPay> {

    public ThirdPaySwitchAdapter(Context context, ArrayList<ThirdPay> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewTag vTag;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_third_pay, parent, false);
            ImageView img = convertView.findViewById(R.id.img_third_pay);
            TextView text = convertView.findViewById(R.id.text_third_pay);
            Switch switchBtn = convertView.findViewById(R.id.switch_third_pay);

            vTag = new ViewTag(img, text, switchBtn);
            convertView.setTag(vTag);
        }else{
            vTag = (ViewTag) convertView.getTag();
        }

        final ThirdPay thirdPay = getItem(position);

        // The local file name is everything after the last '/' in the image URL; for
        // ".../icons/pay.png" it is "pay.png".
        String imgName = thirdPay.getImgUrl().substring(thirdPay.getImgUrl().lastIndexOf('/')+1);
        // When the file is absent it is downloaded in the background, and the decode below runs at
        // once without waiting for it. Until a later bind finds the file, the row shows no icon.
        if (!UiHelper.isFileExist(context, imgName))
            new DownloadPNG(((TaxiApp) context.getApplicationContext()), null)
                    .executeOnExecutor(DownloadPNG.executorService,
                                       imgName,
                                       thirdPay.getImgUrl());
        try {
            // Decodes the saved file from the app's files directory with the ALPHA_8 bitmap
            // config; any failure is swallowed and the image view keeps whatever it showed before.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            BitmapDrawable drawable =
                    new BitmapDrawable(context.getResources(),
                                       BitmapFactory.decodeFile(context.getFilesDir() + "/" + imgName, options));
            vTag.imgThirdPay.setImageDrawable(drawable);
        }catch (Exception e){}

        vTag.textThirdPay.setText(thirdPay.getTitle());

        // A method that has never been switched reads as off, because the preference defaults to
        // false.
        final SharedPreferences thirdPaySetting =
                context.getSharedPreferences("ThirdPaySetting", Context.MODE_PRIVATE);
        boolean isSwitchEnable = thirdPaySetting.getBoolean(thirdPay.getPayId(), false);

        vTag.switchThirdPay.setOnCheckedChangeListener(null);
        vTag.switchThirdPay.setChecked(isSwitchEnable);
        // A fresh listener is attached on every bind, so it captures this row's current item and
        // ViewTag.
        vTag.switchThirdPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The new switch state is saved before any other step, so the preference follows
                // the switch even if the steps below throw.
                thirdPaySetting.edit().putBoolean(thirdPay.getPayId(), isChecked).apply();

                try {
                    if (isChecked) {
                        ThirdPay.addThirdPay(context, thirdPay);
                    }else{
                        // Only ezpay, icashpay and the pay id held in the mpay_px_pay string
                        // resource need confirmation; any other method goes to the plain disable
                        // in the else branch.
                        if ("ezpay".equals(thirdPay.getPayId()) ||
                            "icashpay".equals(thirdPay.getPayId()) ||
                            context.getString(R.string.mpay_px_pay).equals(thirdPay.getPayId())
                        ) {
                            String msg = null;
                            switch (thirdPay.getPayId()) {
                                case "ezpay":
                                    msg = context.getString(R.string.mpay_ez_pay_binding_cancel_msg);
                                    break;
                                case "pxpay2":
                                    msg = context.getString(R.string.mpay_px_pay_binding_cancel_msg);
                                    break;
                                case "icashpay":
                                    msg = context.getString(R.string.mpay_icash_pay_binding_cancel_msg);
                                    break;
                            }

                            // Cancel keeps the method on and OK removes it; the dialog is shown
                            // with no icon, passed as -1.
                            JDialog.showDialog(context,
                                               context.getString(R.string.note),
                                               msg, -1,
                                               context.getString(R.string.cancel),
                                               new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface d, int which) {
                                                       // Setting the switch back to checked runs the
                                                       // listener again with isChecked true, so the
                                                       // preference is written true and addThirdPay is
                                                       // called as well.
                                                       vTag.switchThirdPay.setChecked(true);
                                                       thirdPaySetting.edit().putBoolean(thirdPay.getPayId(), true).apply();
                                                       d.dismiss();
                                                   }
                                               }, context.getString(R.string.ok),
                                               new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface d, int which) {
                                                       // Confirming disables the method and then removes
                                                       // its stored info, keyed by pay id.
                                                       ThirdPay.disableThirdPay(context, thirdPay);
                                                       ThirdPay.removeThirdPayInfo(context, thirdPay.getPayId());
                                                       d.dismiss();
                                                   }
                                               });
                        }else
                            ThirdPay.disableThirdPay(context, thirdPay);
                    }
                }catch (Exception e){
                    CrashUtil.logException(e);
                }
            }
        });

        return convertView;
    }

    public class ViewTag{
        public ImageView imgThirdPay;
        public TextView textThirdPay;
        public Switch switchThirdPay;

        public ViewTag(ImageView img, TextView text, Switch switchBtn){
            imgThirdPay = img;
            textThirdPay = text;
            switchThirdPay = switchBtn;
        }
    }
}
