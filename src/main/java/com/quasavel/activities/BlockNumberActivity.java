/*
 * A screen for blocking a phone number, typed on an on-screen dialpad or picked from the device
 * contacts. Each key press goes through addCharacter into dialpad_input. Each text change strips
 * spaces and refilters the loaded contacts into items, which contactAdapter shows. Tapping a
 * listed contact puts its first number into the input. The Block button checks the input and runs
 * BlockedNumberTask, which answers through onResult. That callback reads dialedNumber and the
 * selected contact fields, so it depends on onBlockClicked and onItemClick having run first.
 */
package com.quasavel.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quasavel.fragments.CallLogFragment;
import com.quasavel.utils.AppUtils;
import com.quasavel.utils.BlockedNumberTask;
import com.obvorio.apps.R;
import com.obvorio.apps.ViewIds;
import com.simplemobiletools.commons.views.MyEditText;
import com.simplemobiletools.commons.extensions.ViewKt;
import com.simplemobiletools.commons.views.MyTextView;

import app.adapter.ContactListAdapter;
import app.listener.ItemListener;
import app.listener.ResultCallback;
import app.model2.BlockContact;
import app.repository.BlockRepository;
import app.telecom.DtmfInputKt;
import engine.app.analytics.AnalyticsKt;
import commons.extensions.CallLogLoader;
import commons.models.ContactInfo;
import commons.helpers.ContactsLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class BlockNumberActivity extends BaseActivity implements ItemListener, ResultCallback {
    /**
     * Filtered contacts whose numbers contain the typed digits. The same list object is handed to
     * contactAdapter, so positions passed to onItemClick index into it.
     */
    private ArrayList<ContactInfo> items = new ArrayList<>();
    /**
     * Both stay empty strings until a contact is tapped. They keep the last pick even if the input
     * is edited afterwards, and they are stored with the block record in onResult.
     */
    private String selectedName = "";
    private String selectedNumber = "";
    /**
     * Set by onBlockClicked to the input with spaces removed, then read by onResult for the toast
     * and the stored record.
     */
    private String dialedNumber = "";
    /**
     * Maps a view id to its view so repeated lookups skip findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * All loaded contacts, replaced when the ContactsLoader callback runs. Until then it is empty
     * and typing matches nothing.
     */
    private ArrayList<ContactInfo> contacts = new ArrayList<>();
    private ContactListAdapter contactAdapter;

    /**
     * The first lookup of an id asks findViewById and stores any hit; later calls return the
     * stored view. A null result is not stored, so an id missing from the layout is searched again
     * on every call. Before the content view is set, this returns null.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public void onResult(boolean isBlocked, String number) {
        if (!isBlocked) {
            new BlockRepository(this).insertContact(new BlockContact(this.selectedNumber, this.selectedName, this.dialedNumber));
            Toast.makeText(this, this.dialedNumber + " Blocked", Toast.LENGTH_SHORT).show();
            AppUtils.Companion.sendRefreshBroadcast(this);
            finish();
            return;
        }
        Toast.makeText(this, this.dialedNumber + " Contact already exits", Toast.LENGTH_SHORT).show();
        // The refresh Intent goes out once the answer is in, after a new number's insert, and also
        // when the number turns out to be stored already.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(CallLogFragment.refreshAction));
    }

    @Override
    public void onItemClick(View view, int position) {
        // firstNumber is only logged. The input below is filled by the same call a second time.
        String firstNumber = CollectionsKt.first(this.items.get(position).getPhoneNumbers());
        System.out.println("BlockNumberActivity.onViewClicked " + firstNumber);
        this.selectedName = this.items.get(position).getPhotoUri();
        this.selectedNumber = this.items.get(position).getName();
        ((MyEditText) findCachedViewById(ViewIds.dialpad_input)).setText(CollectionsKt.first(this.items.get(position).getPhoneNumbers()));
    }

    @Override
    public void initViews() {
        CallLogLoader.getCursorLoader(this).loadInBackground();
        // items holds the contacts whose number contains the typed digits; a pick fills the input
        new ContactsLoader(this).loadContacts(false, list -> {
            // The callback returns Unit.INSTANCE because the loader takes a Kotlin function type.
            contacts = list;
            return Unit.INSTANCE;
        });
        RecyclerView contactList = findViewById(R.id.contact_list);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed as the ItemListener, so row taps arrive at onItemClick.
        contactAdapter = new ContactListAdapter(this, items, this);
        contactList.setAdapter(contactAdapter);
        ((MyEditText) findCachedViewById(ViewIds.dialpad_input)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Spaces are removed before matching, e.g. an input of "98 76" is filtered as
                // "9876".
                showMatchingContacts(s.toString().replace(" ", ""));
            }
        });
        ImageView imageView = (ImageView) findCachedViewById(ViewIds.back_button);
        // back_button is the only view checked for null. Every other id below is dereferenced
        // directly, so activity_block_number must contain all of them or initViews throws.
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BlockNumberActivity.onBackClicked(BlockNumberActivity.this, view);
                }
            });
        }
        ((RelativeLayout) findCachedViewById(ViewIds.dialpad_0_holder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onZeroClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onOneClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onTwoClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onThreeClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onFourClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onFiveClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onSixClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onSevenClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_8)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onEightClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onNineClicked(BlockNumberActivity.this, view);
            }
        });
        ((RelativeLayout) findCachedViewById(ViewIds.dialpad_0_holder)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                return BlockNumberActivity.onZeroLongClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_asterisk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onAsteriskClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyTextView) findCachedViewById(ViewIds.dialpad_hashtag)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onHashClicked(BlockNumberActivity.this, view);
            }
        });
        // The same clear view deletes one character on a tap and empties the whole input on a long
        // press.
        int clearId = ViewIds.dialpad_clear_char;
        ((ImageView) findCachedViewById(clearId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onDeleteClicked(BlockNumberActivity.this, view);
            }
        });
        ((ImageView) findCachedViewById(clearId)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                return BlockNumberActivity.onDeleteLongClicked(BlockNumberActivity.this, view);
            }
        });
        ((MyEditText) findCachedViewById(ViewIds.dialpad_input)).setShowSoftInputOnFocus(false);
        ((Button) findCachedViewById(ViewIds.block_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BlockNumberActivity.onBlockClicked(BlockNumberActivity.this, view);
            }
        });
        ((LinearLayout) findViewById(R.id.adsbanner)).addView(getBannerAd());
        AnalyticsKt.logEvent(this, "FIREBASE_ADD_DIALPAD_BLOCK");
    }

    /**
     * Rebuilds items from contacts, keeping each contact that has at least one number which, with
     * spaces removed, contains typed. For example, typed "98" keeps a contact with "+91 98765",
     * because "+9198765" contains "98".
     */
    private final void showMatchingContacts(String typed) {
        items.clear();
        // An empty input loops over an empty list, so clearing the input also clears the shown
        // contacts.
        for (ContactInfo contact : typed.isEmpty() ? new ArrayList<ContactInfo>() : contacts) {
            for (String number : contact.getPhoneNumbers()) {
                if (number.replace(" ", "").contains(typed)) {
                    items.add(contact);
                    // break stops at the first matching number, so a contact with several matching
                    // numbers is added only once.
                    break;
                }
            }
        }
        contactAdapter.updateContacts(items);
    }

    private static final void onBackClicked(BlockNumberActivity blockNumberActivity, View view) {
        Log.d("TAG", "initializeViews: ");
        blockNumberActivity.finish();
    }

    /**
     * Passes the character to sendDigit together with the input view instead of appending the text
     * here.
     */
    private final void addCharacter(char c) {
        MyEditText myEditText = (MyEditText) findCachedViewById(ViewIds.dialpad_input);
        DtmfInputKt.sendDigit(myEditText, c);
    }

    private static final void onEightClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('8');
    }

    private static final void onNineClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('9');
    }

    /**
     * Returning true consumes the long press, so the click listener on the 0 holder does not also
     * add a '0'.
     */
    private static final boolean onZeroLongClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('+');
        return true;
    }

    private static final void onAsteriskClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('*');
    }

    private static final void onHashClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('#');
    }

    private static final void onDeleteClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.deleteDigit(view);
    }

    /**
     * A KEYCODE_DEL key event built for the input is dispatched to it, and the pressed view gives
     * haptic feedback.
     */
    private final void deleteDigit(View view) {
        int inputId = ViewIds.dialpad_input;
        ((MyEditText) findCachedViewById(inputId)).dispatchKeyEvent(DtmfInputKt.createKeyEvent((MyEditText) findCachedViewById(inputId), KeyEvent.KEYCODE_DEL));
        ViewKt.performHapticFeedback(view);
    }

    private static final boolean onDeleteLongClicked(BlockNumberActivity blockNumberActivity, View view) {
        // Returning true consumes the long press, so the single-character delete from the click
        // listener does not also run.
        blockNumberActivity.clearInput();
        return true;
    }

    /**
     * Setting empty text fires the TextWatcher, which in turn empties the matching contact list.
     */
    private final void clearInput() {
        ((MyEditText) findCachedViewById(ViewIds.dialpad_input)).setText("");
    }

    private static final void onBlockClicked(BlockNumberActivity blockNumberActivity, View view) {
        // For example, "12 3" becomes "123", whose length of 3 starts the task. " 1 2" becomes
        // "12" and shows "Add Valid Number". An empty input shows "First Add Number".
        String input = ((MyEditText) blockNumberActivity.findCachedViewById(ViewIds.dialpad_input)).getText().toString();
        blockNumberActivity.dialedNumber = input;
        if (input.length() > 0) {
            blockNumberActivity.dialedNumber = StringsKt.replace(blockNumberActivity.dialedNumber, " ", "", false);
            // At least 3 characters are required. The count is taken after the spaces are removed, not on
            // the raw input.
            if (blockNumberActivity.dialedNumber.length() >= 3) {
                // The activity serves as both the context and the ResultCallback, so the task's
                // answer comes back through onResult.
                new BlockedNumberTask(blockNumberActivity, blockNumberActivity, blockNumberActivity.dialedNumber).execute(new Void[0]);
                return;
            }
            Toast.makeText(blockNumberActivity, "Add Valid Number", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(blockNumberActivity, "First Add Number", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning false leaves long presses on contact rows unconsumed.
        return false;
    }

    private static final void onZeroClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('0');
    }

    private static final void onOneClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('1');
    }

    private static final void onTwoClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('2');
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_block_number);
    }

    private static final void onThreeClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('3');
    }

    private static final void onFourClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('4');
    }

    private static final void onFiveClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('5');
    }

    private static final void onSixClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('6');
    }

    private static final void onSevenClicked(BlockNumberActivity blockNumberActivity, View view) {
        blockNumberActivity.addCharacter('7');
    }
}
