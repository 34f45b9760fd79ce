/*
 * Lets the user pick contacts and send them an SMS invitation with a referral code. init loads
 * contacts from a preferences cache or the device, asks CheckNewUser for a list, and fills the
 * parallel mListTitle/mListText lists through setContact. The list view shows mData, and a text
 * watcher re-filters it in place. Tapping a row or a chip toggles the row's flag in
 * PhoneNumberAdapter.isSelected and adds or removes a chip. The share button is enabled only while
 * chips exist, and it opens an SMS composer addressed to all chosen numbers.
 */
package com.obtetec.gettaxi.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.NonNull;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.CheckNewUser;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.ws.Recommend;
import com.obtetec.object.Chip;
import com.obtetec.object.ChipView;
import com.obtetec.object.ChipViewAdapter;
import com.obtetec.object.OnChipClickListener;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuInviteFriend extends ModuleActivity implements OnChipClickListener {
  /**
   * Contacts chosen so far. Their phones become the SMS recipients in showConfirmDialog.
   */
  public List<Chip> mChosenChips = new ArrayList<Chip>();
  /**
   * Rows currently shown, keyed "title" (name) and "text" (phone). The adapter holds this same
   * list object, so it is filtered in place rather than replaced.
   */
  public ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
  /**
   * Names and phones are kept at matching indexes: entry i of mListTitle belongs with entry i of
   * mListText.
   */
  public ArrayList<String> mListTitle = new ArrayList<String>();
  public ArrayList<String> mListText = new ArrayList<String>();
  public ListView mListView;
  public MultiAutoCompleteTextView autoCompleteTextView;
  public ChipViewAdapter adapterLayout;
  public ChipView mTextChipLayout;
  public MtaxiButton btnBack, btnShare;
  public String smsBody, name, num, mRecommCode;
  public Recommend recommend;
  public PhoneNumberAdapter numadapter;
  public JSONArray jContacts = null;

  public Handler myhandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };
  public Runnable eChanged = new Runnable() {
    @Override
    public void run() {
      // The list adapter only exists after setContact has built it, so text typed before the
      // contacts arrive is ignored.
      if (numadapter == null) {
        return;
      }
      String query = autoCompleteTextView.getText().toString();
      // Clearing and refilling the list the adapter already holds lets notifyDataSetChanged show
      // the filtered rows without a new adapter.
      mData.clear();
      getmDataSub(mData, query);
      // Each visible position's flag follows whether that row's phone is among the chosen chips.
      for (int i = 0; i < mData.size(); i++) {
        boolean chosen = false;
        for (Chip c : mChosenChips) {
          if (c.getPhone().equals(mData.get(i).get("text"))) {
            chosen = true;
          }
        }
        PhoneNumberAdapter.isSelected.put(i, chosen);
      }
      numadapter.notifyDataSetChanged();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu_invite_friend);

    findView();
    setListener();
    // Without contacts permission, init is deferred until onRequestPermissionsResult reports a
    // grant.
    if (checkContactsPermission()) {
      init();
    } else {
      requestContactsPermission();
    }
  }

  private void findView() {
    btnBack = findViewById(R.id.btn_back);
    btnShare = findViewById(R.id.btn_complete);
    mListView = findViewById(R.id.numberlis);
    autoCompleteTextView = findViewById(R.id.MultitextView_sample);
    adapterLayout = new MenuChipViewAdapter(this);
    mTextChipLayout = (ChipView) findViewById(R.id.numName2);
    mTextChipLayout.setAdapter(adapterLayout);
    mTextChipLayout.setChipLayoutRes(R.layout.chip_close);
    mTextChipLayout.setChipBackgroundColor(getResources().getColor(R.color.background_light_gray));
    mTextChipLayout.setChipBackgroundColorSelected(getResources().getColor(R.color.background_light_gray));
  }

  private void setListener() {
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mTextChipLayout.setOnChipClickListener(this);
    btnShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showConfirmDialog();
      }
    });
  }

  private void init() {
    recommend = app.getRecommend();
    smsBody = recommend.getBodyByAppId(app.getString(R.string.appTypeNew));
    // Joins the two parts with a slash; actId "A" and code "B" give "A/B". This later replaces the
    // coupon placeholder in the SMS body.
    mRecommCode = String.format("%s/%s", recommend.getActId(), recommend.getCode());
    try {
      SharedPreferences pref = this.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
      String jsonPickTeamObject = pref.getString("FeatchContact", null);
      // With no cached value, getString returns null and the parse throws, so the catch falls back
      // to reading the device contacts.
      jContacts = new JSONArray(jsonPickTeamObject);
    } catch (Exception e) {
      jContacts = UiHelper.fetchContactInformation(app);
    }
    if (jContacts != null) {
      // Writes the list back to the cache, so later visits skip the device fetch.
      app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("FeatchContact", jContacts.toString()).apply();
    }
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The contact check starts only after a two-second delay on this worker thread.
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        JDialog.showLoading(MenuInviteFriend.this, app.getString(R.string.waiting));
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            new CheckNewUser(app, new OnTaskCompleted<JSONArray>() {
              @Override
              public void onTaskCompleted(JSONArray result) {
                JDialog.cancelLoading();
                // An empty or missing server result falls back to the local contacts, so the list
                // still fills.
                if (result == null || result.length() == 0) {
                  setContact(jContacts);
                } else {
                  setContact(result);
                }
              }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jContacts);
            // These run right after the task is started, not when it finishes, so the share button
            // starts disabled until a chip is added.
            set_eSearch_TextChanged();
            checkEditComplete();
          }
        });
      }
    });
    thread.start();
  }


  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 913) {
      // init runs once for each granted entry, and only for request code 913.
      for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          init();
        }
      }
    }
  }

  // Design Listview item
  public final ArrayList<HashMap<String, String>> getmData() {
    ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
    // Assumes mListText is at least as long as mListTitle; a shorter text list would throw
    // IndexOutOfBoundsException.
    for (int i = 0; i < mListTitle.size(); i++) {
      HashMap<String, String> item = new HashMap<String, String>();
      item.put("title", mListTitle.get(i));
      item.put("text", mListText.get(i));
      array.add(item);
    }
    return array;
  }

  // TextView implement search feature.
  public final void getmDataSub(ArrayList<HashMap<String, String>> tempArray, String comString) {
    int size = mListTitle.size();
    for (int i = 0; i < size; i++) {
      // A row matches if its name or phone contains the query as typed, upper-cased or
      // lower-cased. Query "ab" matches "AB" but not "Ab", and an empty query matches every row.
      if (mListTitle.get(i).contains(comString) || mListText.get(i).contains(comString)
        || mListTitle.get(i).contains(comString.toUpperCase()) || mListText.get(i).contains(comString.toUpperCase())
        || mListTitle.get(i).contains(comString.toLowerCase()) || mListText.get(i).contains(comString.toLowerCase())) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("title", mListTitle.get(i));
        item.put("text", mListText.get(i));
        tempArray.add(item);
      }
    }
  }

  public final void set_mListView_adapter() {
    mData = getmData();
    numadapter = new PhoneNumberAdapter(this, R.layout.numlist, mData, R.drawable.form_login_id_bg);
    mListView.setAdapter(numadapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        name = mData.get(position).get("title");
        num = mData.get(position).get("text");
        Tag chip = new Tag(name, num);
        // Positions index the filtered mData, so the selection flag is stored per visible
        // position, not per contact.
        if (PhoneNumberAdapter.isSelected.get(position)) {
          PhoneNumberAdapter.isSelected.put(position, false);
          PhoneNumberAdapter.setIsSelected(PhoneNumberAdapter.isSelected);
          // Deselecting removes every chip with the same phone, so duplicate chips for one number
          // all go.
          for (int i = 0; i < mChosenChips.size(); i++) {
            if (mChosenChips.get(i).getPhone().equals(num)) {
              mTextChipLayout.remove(mChosenChips.get(i));
            }
          }
        } else {
          PhoneNumberAdapter.isSelected.put(position, true);
          PhoneNumberAdapter.setIsSelected(PhoneNumberAdapter.isSelected);
          mChosenChips.add(chip);
          mTextChipLayout.setChipList(mChosenChips);
        }
        numadapter.notifyDataSetChanged();
        checkEditComplete();
      }
    });
  }

  // auto complete feature
  public final void set_eSearch_TextChanged() {
    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence cs, int start,
                                    int before, int after) {
      }

      @Override
      public void onTextChanged(CharSequence cs, int start,
                                int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Both branches post the same runnable, so every edit, including clearing the field,
        // re-filters the list on the main thread.
        if (editable.length() == 0) {
          myhandler.post(eChanged);
        } else {
          myhandler.post(eChanged);
        }
      }
    });
  }

  // Chip implement
  @Override
  public void onChipClick(Chip chip) {
    // Looks for the first visible row whose phone equals the chip's phone and unselects it. A
    // contact filtered out of mData keeps its flag.
    for (int i = 0; i < mListText.size(); i++) {
      if (mData.size() > 0 && i < mData.size()) {
        if (mData.get(i).get("text").equals(chip.getPhone())) {
          PhoneNumberAdapter.isSelected.put(i, false);
          PhoneNumberAdapter.setIsSelected(PhoneNumberAdapter.isSelected);
          break;
        }
      }
    }
    numadapter.notifyDataSetChanged();
    mTextChipLayout.remove(chip);
    checkEditComplete();
  }

  public final void checkEditComplete() {
    // Dims the share button to 30% opacity and blocks taps while no chips are present.
    if (mTextChipLayout.count() > 0) {
      btnShare.setClickable(true);
      btnShare.setAlpha(1f);
    } else {
      btnShare.setClickable(false);
      btnShare.setAlpha(0.3f);
    }
  }

  public final void showConfirmDialog() {
    StringBuffer tag = new StringBuffer();
    for (int i = 0; i < mChosenChips.size(); i++) {
      tag.append(mChosenChips.get(i).getPhone());
      tag.append(";");
    }
    String phones = "";
    // Removes the trailing separator. Phones "0911" and "0922" build "0911;0922;", which becomes
    // "0911;0922". With no tags, phones stays empty.
    if (tag.length() != 0) {
      phones = tag.toString().substring(0, tag.toString().length() - 1);
    }
    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
    // The placeholder text in the SMS body is replaced by the referral code built in init.
    sendIntent.putExtra("sms_body", smsBody.replace("@@COUPON_NO@@", mRecommCode));
    startActivity(sendIntent);
  }

  public final void setContact(JSONArray result) {
    if (result != null && result.length() > 0) {
      try {
        // place friend into map
        ArrayList<HashMap<String, Object>> contacts = new ArrayList<>();
        HashMap<String, Object> item;
        for (int i = 0; i < result.length(); i++) {
          JSONObject jo = result.getJSONObject(i);
          // Each entry needs "friend_name" and "friend_memid". An entry missing either key is
          // skipped, and the remaining entries are still added.
          if (!jo.has("friend_name") || !jo.has("friend_memid")) {
            continue;
          }
          String name = jo.getString("friend_name");
          String phone = jo.getString("friend_memid");
          item = new HashMap<>();
          item.put("name", name);
          item.put("phone", phone);
          item.put("boolean", false);
          mListTitle.add(name);
          mListText.add(phone);
          contacts.add(item);
          // The adapter is rebuilt after every added contact, so each rebuild covers all rows
          // added so far.
          set_mListView_adapter();
        }

      } catch (Exception e) {
      }
    }

  }
}
