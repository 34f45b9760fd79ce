/*
 * Lets the user enter or edit a contact name and phone, then returns them to the caller. Incoming
 * extras prefill the fields and can lock the phone field. Each edit re-checks both fields and
 * marks faulty ones as activated. On confirm, the contact goes back under "contact" with
 * RESULT_OK.
 */
package com.obtetec.gettaxi.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

public class BookingContactActivity extends BaseActivity {
    public MtaxiButton btnClose;
    public MtaxiButton btnConfirm;
    public EditText editName;
    public EditText editPhone;
    /**
     * Read from the "isAirportB320" extra; when true, init disables the phone field.
     */
    public boolean isAirportB320;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_contact);
        findView();
        setListener();
        init();
    }
    private void findView(){
        btnClose = findViewById(R.id.btn_close);
        btnConfirm = findViewById(R.id.btn_confirm);
        editName = findViewById(R.id.edit_name);
        editPhone = findViewById(R.id.edit_phone);
    }
    private void setListener(){
        btnClose.setOnClickListener(v->finish());
        btnConfirm.setOnClickListener(v->{
            String name = editName.getText().toString().trim();
            String phone = editPhone.getText().toString().trim();
            // Stays null when both fields are empty. The empty phone then passes verifyPhone, so
            // the activity returns RESULT_OK with a null contact.
            BookingContact data = null;
            if (!name.isEmpty() && !phone.isEmpty()){
                data = new BookingContact(name,phone);
            }else if (!name.isEmpty()){
                JDialog.showDialog(BookingContactActivity.this,null,app.getString(R.string.booking_contact_note_error_phone),-1,
                        app.getString(R.string.ok),(DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
                return;
            }else if (!phone.isEmpty()){
                JDialog.showDialog(BookingContactActivity.this,null,app.getString(R.string.booking_contact_note_error_name),-1,
                        app.getString(R.string.ok),(DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
                return;
            }
            // Only a phone value reaches this check. For example, "0912345678" returns the
            // contact, while "091234567" shows the format hint and stays.
            if (!verifyPhone(phone)){
                JDialog.showDialog(BookingContactActivity.this,null,app.getString(R.string.login_register_phone_format_hint),-1,
                        app.getString(R.string.ok),(DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
            }else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact",data);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verify();
            }
        });
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verify();
                // Runs after verify() and keeps the phone flag it set, adding the format check.
                // For example, with a name entered and the phone cleared, the flag stays set.
                editPhone.setActivated(editPhone.isActivated() || !verifyPhone(s.toString().trim()));
            }
        });
    }
    private void init(){
        // An existing contact prefills both fields; otherwise only the phone is prefilled from
        // app.getPhone(). Because the listeners are already attached, these setText calls run
        // verify() at once.
        BookingContact contact = (BookingContact) getIntent().getSerializableExtra("contact");
        isAirportB320 = getIntent().getBooleanExtra("isAirportB320",false);
        if (contact != null){
            editName.setText(contact.getName());
            editPhone.setText(contact.getPhone());
        }else {
            editPhone.setText(app.getPhone());
        }
        if (isAirportB320){
            editPhone.setEnabled(false);
            // The locked phone field is dimmed to 60% opacity, and its value can still be
            // confirmed.
            editPhone.setAlpha(0.6f);
        }
    }

    public final void verify(){
        String name = editName.getText().toString().trim();
        String phone = editPhone.getText().toString().trim();
        // Name is flagged only when it is empty while a phone is entered. Phone is flagged when a
        // name exists without a phone, or when the phone's format fails.
        editName.setActivated(name.isEmpty() && !phone.isEmpty());
        editPhone.setActivated((!name.isEmpty() && phone.isEmpty()) || (!verifyPhone(phone)));
    }
    // Accepts an empty value, a 10-digit number starting with "09", or a number starting with '+'.
    public final boolean verifyPhone(String string){
        // The length test comes first, so charAt(0) never runs on an empty string. For example,
        // "0812345678" fails both length checks and starts with '0', so it returns false.
        return string.length() == 0 || (string.length() == 10 && string.startsWith("09")) || string.charAt(0) == '+';
    }
}
