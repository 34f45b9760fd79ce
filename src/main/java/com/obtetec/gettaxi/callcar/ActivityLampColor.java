/*
 * Fills the screen with a colour that matches a taxi's lamp and shows the car number and brand,
 * all taken from the "color", "carNo" and "carBrand" intent extras. init reads the extras, then
 * paints the background and fills the two text views. The close button returns RESULT_OK with no
 * data.
 */
package com.obtetec.gettaxi.callcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public class ActivityLampColor extends BaseActivity {

    public MtaxiButton btnClose;
    public ConstraintLayout layoutLampColor;
    public TextView textCarNo;
    public TextView textCarBrand;

    public String lampColor;
    public String carNo;
    public String carBrand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_lamp_color);
        findView();
        setListener();
        init();
    }


    private void findView() {

        btnClose = findViewById(R.id.btn_close);
        layoutLampColor = findViewById(R.id.layout_lamp_color);
        textCarNo = findViewById(R.id.text_car_no);
        textCarBrand = findViewById(R.id.text_car_brand);

    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        lampColor = intent.getStringExtra("color");
        carNo = intent.getStringExtra("carNo");
        carBrand = intent.getStringExtra("carBrand");

        initLampColor();
        setCarInfo();
    }


    public final void initLampColor(){
        // Only the four exact names below change the background; an empty string or any other
        // name, such as "Green" with a capital letter, leaves the layout's own background in
        // place.
        if (lampColor != null && lampColor.length()>0){
            switch (lampColor) {
                case "green":
                    layoutLampColor.setBackgroundColor(getResources().getColor(R.color.green));
                    break;
                case "blue":
                    // "blue" maps to the sky_blue colour resource rather than to a plain blue one.
                    layoutLampColor.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                    break;
                case "yellow":
                    layoutLampColor.setBackgroundColor(getResources().getColor(R.color.yellow));
                    break;
                case "red":
                    layoutLampColor.setBackgroundColor(getResources().getColor(R.color.red));
                    break;
                default:
                    break;
            }
        }
    }

    public final void setCarInfo(){
        // A missing car extra arrives as null, which a TextView shows as empty text.
        textCarNo.setText(carNo);
        textCarBrand.setText(carBrand);
    }
}
