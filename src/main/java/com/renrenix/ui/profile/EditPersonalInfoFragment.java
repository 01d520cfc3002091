/*
 * Shows one profile form that serves two modes: editing an existing account or finishing
 * registration. The mode comes from the ACTION value that one of the getFragment factories puts in
 * the arguments. viewCreated copies the arguments into fields and fills the form. Name, phone and
 * email validity comes from isValid(EditText), while login validity comes from CheckLoginExists,
 * which sets lastLoginError and the login field's invalid flag. The main button either shows a
 * toast for the first failing field or runs UpdateUserInfoAndContinue, which uploads any new
 * photo, sends the form to the server and, on success, writes it to StorageMy.
 */
package com.renrenix.ui.profile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.InstrumentsAPI;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.Sex;
import com.renrenix.controllers.job.WallPostJob;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.PhotoUploaderTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.CheckableFrameLayout;
import com.renrenix.ext.ui.EditText;
import com.renrenix.ext.ui.RenrenixDatePicker;
import com.renrenix.ext.ui.PhotoMaker;
import com.renrenix.ext.ui.ProfileImage;
import com.renrenix.ext.ui.ValueDisplayer;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.autorization.RenrenixAutorizationActivity;
import com.renrenix.ui.autorization.UserAggrementsFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The fragment is its own listener for clicks, focus, date selection, field validation and photo
 * results, so onClick and isValid(EditText) branch on the id of the view that fired.
 */
public class EditPersonalInfoFragment extends RenrenixFragment implements PhotoMaker.PhotoMakerCallback, View.OnClickListener, EditText.IValidator, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, CheckableFrameLayout.OnCheckedChangeListener {

    /**
     * ACTION_EDIT is set by the no-argument factory and ACTION_REG by the thirteen-argument one.
     * setUpBar, viewCreated, onBackPressed and the save task all call getString(ACTION).equals, so
     * every argument bundle must carry this key.
     */
    public static final String ACTION = "ACTION";
    public static final String ACTION_EDIT = "ACTION_EDIT";
    public static final String ACTION_REG = "ACTION_REG";
    /**
     * Id of the bar's back button. Android resource ids are positive, so this negative value
     * cannot collide with the R.id values that onClick also compares against.
     */
    private static final int ID_BACK = -239213;
    /**
     * Accepts an optional plus, an optional country code with one separator, an optional
     * three-digit area code with optional brackets, then 7 to 10 digits, dashes or spaces. For
     * example, "+7 (123) 456-7890" matches as "+", "7 ", "(123) " and the 8-character tail
     * "456-7890".
     */
    private static final String PATTERN_PHONE = "^\\+?((\\d+)[\\- ]?)?(\\(?\\d{3}\\)?[\\- ]?)?[\\d\\- ]{7,10}$";
    /**
     * Requires a local part of letters, digits, underscores or dashes, possibly in dot-separated
     * segments, then "@", then a domain of alphanumeric labels. The last label must be at least
     * two letters, so a one-letter or numeric ending fails.
     */
    private static final String PATTERN_EMAIL = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * One shared formatter for birthday strings in arguments and server calls. The static block
     * fixes it to UTC, so parsing in viewCreated and formatting in the save task use the same zone
     * as the birthday Calendar.
     */
    private static final SimpleDateFormat TIMESTAMPFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        TIMESTAMPFORMAT.setTimeZone(UTC);
    }

    public static final String KEY_TOKEN = "token";
    public static final String KEY_ID = "userid";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_FIRSTNAME = "fname";
    public static final String KEY_LASTNAME = "lname";
    public static final String KEY_SEX = "sex";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_JABBERLOGIN = "jabberlogin";
    public static final String KEY_JABBERPASS = "jabberpass";
    /**
     * Only the registration factory stores this key. The save task reads it only when ACTION is
     * ACTION_REG, and the value "register" triggers the first-login wall post.
     */
    public static final String KEY_ACTION = "action";

    /**
     * Code from the latest finished login check: 0 means accepted, 1 means taken (per the toast
     * onClick shows), and 2 means the length is outside the configured bounds.
     */
    private int lastLoginError = 0;

    private Button go;

    private ProfileImage profileImage;
    private PhotoMaker photoMaker;
    private EditText editLogin;
    private EditText editFirstName;
    private EditText editLastName;
    private RadioButton radiosMan;
    private RadioButton radiosWoman;
    private ValueDisplayer editDate;
    private EditText editEmail;
    private EditText editPhone;
    private DateFormat dateFormat;
    private RenrenixDatePicker renrenixDatePicker;

    /**
     * Birthday at midnight UTC. viewCreated initialises it, onDateSet replaces its date part, and
     * the save task formats it with TIMESTAMPFORMAT.
     */
    private Calendar birthday;
    private Sex sex;
    /**
     * Working copy of the profile. viewCreated fills it from the arguments, the save task
     * overwrites it from the form, and it is written to StorageMy after a successful save; token,
     * id and the jabber credentials are only passed through.
     */
    private String token;
    private String id;
    private String login;
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String jabberLogin;
    private String jabberPassword;
    private String photo;
    private CheckableFrameLayout accept;

    private PhotoUploaderTask photoUploaderTask;

    /**
     * Each task is kept in a single field, and every place that starts a new one first cancels the
     * one still held.
     */
    private UpdateUserInfoAndContinue updateUserInfoAndContinue;
    private CheckLoginExists checkLoginExists;

    @Override
    public void create(Bundle bundle) {
        // A PhotoMaker restored from saved state came from an earlier fragment instance, so its
        // fragment and callback are rebound to this one. Without saved state, a fresh one is
        // built.
        if (bundle.containsKey(PhotoMaker.EXTRA_INSTANCE)) {
            photoMaker = (PhotoMaker) bundle.getSerializable(PhotoMaker.EXTRA_INSTANCE);
            photoMaker.setFragment(this);
            photoMaker.setCallback(this);
        } else {
            photoMaker = new PhotoMaker(getActivity(), this, true, this);
        }
    }

    @Override
    public void saveInstanceState(Bundle bundle) {
        // Saves the PhotoMaker so a photo picked or taken before a recreation is still available
        // to create and to the save task.
        bundle.putSerializable(PhotoMaker.EXTRA_INSTANCE, photoMaker);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Without arguments the form cannot be filled, so the screen is left and a null view is
        // returned.
        if (getArguments() == null) {
            getActivity().onBackPressed();
        } else {
            view = inflater.inflate(R.layout.fragment_userdetails, null);
        }

        return view;
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.showTitleImage(false);
        // Edit mode gets a back button, handled in onClick under ID_BACK, plus an invisible right
        // button. Registration mode only sets a different title.
        if (getArguments().getString(ACTION).equals(ACTION_EDIT)) {

            // title
            bar.getBarTitle().setText(App.getAppContext().getString(R.string.editpersonalinfo_01));
            bar.setBarType(Bar.TYPE_NORMAL);
            bar.showTitleImage(false);

            // buttons
            BarButton barButton;
            barButton = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
            barButton.setImage(R.drawable.ic_back);
            barButton.setOnClickListener(this);
            bar.addButtonToLeft(barButton);

            bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
        } else {
            bar.getBarTitle().setText(App.getAppContext().getString(R.string.editpersonalinfo_02));
        }
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        // Device-local short date format, used only for display. It is set to UTC so the shown day
        // matches the UTC birthday Calendar.
        dateFormat = android.text.format.DateFormat.getDateFormat(getRenrenixActivity());
        dateFormat.setTimeZone(UTC);

        id = getArguments().getString(KEY_ID);
        lastName = getArguments().getString(KEY_LASTNAME);
        firstName = getArguments().getString(KEY_FIRSTNAME);
        // KEY_SEX must hold the exact name of a Sex constant; otherwise valueOf throws.
        sex = Sex.valueOf(getArguments().getString(KEY_SEX));
        phone = getArguments().getString(KEY_PHONE);
        token = getArguments().getString(KEY_TOKEN);
        photo = getArguments().getString(KEY_PHOTO);
        login = getArguments().getString(KEY_LOGIN);
        email = getArguments().getString(KEY_EMAIL);

        birthday = Calendar.getInstance(UTC);

        // A missing or unparseable birthday string lands in the empty catch, leaving the Calendar
        // at the current time.
        try {
            birthday.setTimeInMillis(TIMESTAMPFORMAT.parse(getArguments().getString(KEY_BIRTHDAY)).getTime());
        } catch (Exception e) {
        }

        // Years before 1900 are replaced by today. A parsed "1850-01-01 00:00:00", for example,
        // shows today's date.
        if (birthday.get(Calendar.YEAR) < 1900) {
            birthday.setTime(new Date());
        }

        // Hour, minute and second are zeroed so only the date part is carried. For example,
        // "1990-05-17 13:45:00" becomes 17 May 1990 00:00:00 UTC.
        birthday.set(Calendar.HOUR_OF_DAY, 0);
        birthday.set(Calendar.MINUTE, 0);
        birthday.set(Calendar.SECOND, 0);

        jabberLogin = getArguments().getString(KEY_JABBERLOGIN);
        jabberPassword = getArguments().getString(KEY_JABBERPASS);

        profileImage = (ProfileImage) view.findViewById(R.id.image);
        // Taps on the avatar go to PhotoMaker, which reports back through imageSelectSuccess.
        profileImage.setOnClickListener(photoMaker);
        profileImage.setImage(new ImageFile(photo), R.drawable.stub_makephoto);
        profileImage.showMakephoto(true);

        editLogin = (EditText) view.findViewById(R.id.login);
        // The watcher is attached before setText, so filling in the stored login already starts a
        // check. An unchanged login in range returns 0 without a server call.
        editLogin.addTextChangedListener(onNicknameChanged);
        editLogin.setText(login);
        editLogin.setCursorToEnd();

        editFirstName = (EditText) view.findViewById(R.id.firstname);
        editFirstName.setText(firstName);
        editFirstName.setCursorToEnd();
        // Names, phone and email are checked by isValid(EditText). The login field gets no
        // validator; only CheckLoginExists sets its invalid flag.
        editFirstName.setValidator(this);

        editLastName = (EditText) view.findViewById(R.id.lastname);
        editLastName.setText(lastName);
        editLastName.setCursorToEnd();
        editLastName.setValidator(this);

        radiosMan = (RadioButton) view.findViewById(R.id.man);

        // If the argument matches neither radio, neither is checked and the save task keeps the
        // argument's Sex value.
        if (sex.equals(Sex.man)) {
            radiosMan.setChecked(true);
        }

        radiosWoman = (RadioButton) view.findViewById(R.id.woman);

        if (sex.equals(Sex.woman)) {
            radiosWoman.setChecked(true);
        }

        editDate = (ValueDisplayer) view.findViewById(R.id.birthday);
        editDate.setText(dateFormat.format(birthday.getTime()));

        // Both a click and gaining focus lead to onClick, which opens the date picker.
        editDate.setOnClickListener(this);
        editDate.setOnFocusChangeListener(this);

        editEmail = (EditText) view.findViewById(R.id.email);
        // A stored email of the literal text "null" is shown as an empty field, which
        // isValid(EditText) then rejects.
        editEmail.setText(email == null || email.equals("null") ? "" : email);
        editEmail.setCursorToEnd();

        editEmail.setValidator(this);

        editPhone = (EditText) view.findViewById(R.id.phone);
        editPhone.setText(phone);
        editPhone.setCursorToEnd();
        editPhone.setValidator(this);

        go = (Button) view.findViewById(R.id.go);
        go.setOnClickListener(this);

        if (getArguments().getString(ACTION).equals(ACTION_EDIT)) {
            go.setText(R.string.label_save);
        } else {
            go.setText(R.string.label_register);
        }

        TextView agriments = (TextView) view.findViewById(R.id.agriments);
        // The layout text contains HTML markup that is converted to styled text; a tap opens the
        // user agreements.
        agriments.setText(Html.fromHtml(agriments.getText().toString()));
        agriments.setOnClickListener(this);

        accept = (CheckableFrameLayout) view.findViewById(R.id.accept);
        // Registration starts unaccepted and lets a click toggle acceptance. Edit mode forces it
        // checked, so isValid() never fails on acceptance there.
        accept.setChecked(false);

        if (getArguments().getString(ACTION).equals(ACTION_REG)) {
            accept.setOnClickListener(this);
            accept.setOnCheckedChangeListener(this);
        } else {
            accept.setChecked(true);
        }

    }

    @Override
    public void onCheckedChange(CheckableFrameLayout checkableFrameLayout, boolean isChecked) {

    }

    @Override
    public boolean isValid(EditText editText) {
        // Ids matching none of the branches below return true.
        int id = editText.getId();
        boolean isValid = true;

        if (id == R.id.firstname) {
            // Bounds are inclusive. With a minimum of 2 and a maximum of 30, "A" fails and "Al"
            // passes.
            isValid = editText.length() < App.getConfig().getMinFirstNameCount() || editText.length() > App.getConfig().getMaxFirstNameCount() ? false : true;
        }

        if (id == R.id.lastname) {
            isValid = editText.length() < App.getConfig().getMinLastNameCount() || editText.getText().length() > App.getConfig().getMaxLastNameCount() ? false : true;
        }

        if (id == R.id.phone) {
            // The phone is optional: an empty field is valid, and any other text must match
            // PATTERN_PHONE in full.
            if (editText.length() == 0) {
                isValid = true;
            } else {
                Pattern pattern = Pattern.compile(PATTERN_PHONE);
                isValid = pattern.matcher(editPhone.getText().toString()).matches();
            }
        }

        if (id == R.id.email) {
            // Email is required, so an empty field is invalid even though PATTERN_EMAIL would also
            // reject it.
            if (editText.length() == 0) {
                isValid = false;
            } else {
                Pattern pattern = Pattern.compile(PATTERN_EMAIL);
                isValid = pattern.matcher(editEmail.getText().toString()).matches();
            }
        }

        return isValid;
    }

    private void validate() {
        // Re-runs each field's own check so the invalid flags reflect the prefilled text before
        // the first save attempt.
        editLogin.validate();
        editFirstName.validate();
        editLastName.validate();
        editPhone.validate();
        editEmail.validate();
    }

    public boolean isValid() {

        // Reads the flags that validate, the validators and CheckLoginExists have already set; no
        // field is re-checked here.
        return accept.isChecked()
                && !editLogin.isInvalid()
                && !editFirstName.isInvalid()
                && !editLastName.isInvalid()
                && !editPhone.isInvalid()
                && !editEmail.isInvalid();
    }

    private TextWatcher onNicknameChanged = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Each keystroke cancels the previous check and starts a new, unforced one with the
            // current text.
            if (checkLoginExists != null) {
                checkLoginExists.cancel(true);
            }

            checkLoginExists = new CheckLoginExists();
            checkLoginExists.execute(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agriments) {
            GA.trackClick("Edit profile > EULA");
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new UserAggrementsFragment().packToContainer());
        }
        if (id == R.id.go) {
            GA.trackClick("Edit profile > Save");
            // Starts the save only when isValid() holds, cancelling a save still held from an
            // earlier press.
            if (isValid()) {
                // All is OK and can be saved
                if (updateUserInfoAndContinue != null) {
                    updateUserInfoAndContinue.cancel(true);
                }
                updateUserInfoAndContinue = new UpdateUserInfoAndContinue();
                updateUserInfoAndContinue.execute();
            } else {
                // not all fields contains valid data
                if (editLogin.isInvalid() && this.lastLoginError == 2) {
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.editpersonalinfo_09, App.getConfig().getMinLoginCount(),
                            App.getConfig().getMaxLoginCount())));
                    GA.trackHint("Edit profile > Invalid login hint (wrong)");
                } else if (editLogin.isInvalid() && this.lastLoginError == 1) {
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.editpersonalinfo_10)));
                    GA.trackHint("Edit profile > Invalid login hint (exists)");
                } else if (editFirstName.isInvalid()) {
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.editpersonalinfo_11, App.getConfig().getMinFirstNameCount(),
                            App.getConfig().getMaxFirstNameCount())));
                    GA.trackHint("Edit profile > Invalid firstname hint");
                } else if (editLastName.isInvalid()) {
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.editpersonalinfo_12, App.getConfig().getMinLastNameCount(),
                            App.getConfig().getMaxLastNameCount())));
                    GA.trackHint("Edit profile > Invalid lastname hint");
                } else if (editEmail.isInvalid()) {
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.editpersonalinfo_13)));
                    GA.trackHint("Edit profile > Invalid email hint");
                } else if (editPhone.isInvalid()) {
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.editpersonalinfo_14)));
                    GA.trackHint("Edit profile > Invalid phone hint");
                } else if (!accept.isChecked()) {
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.editpersonalinfo_15)));
                    GA.trackHint("Edit profile > Licence not accepted hint");
                }
            }
        }
        if (id == R.id.birthday) {
            // Focus and click can both arrive for one tap, so a new picker opens only when none is
            // showing.
            if (renrenixDatePicker == null || !renrenixDatePicker.isShowing()) {
                renrenixDatePicker = new RenrenixDatePicker(getRenrenixActivity(), this, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
                renrenixDatePicker.show();
                GA.trackClick("Edit profile > Select date dialog");
            }
        }
        // Edit-mode back button; registration mode has no such bar button and leaves through
        // onBackPressed instead.
        if (id == ID_BACK) {
            GA.trackClick("Bar > Back");
            Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
        }
        if (id == R.id.accept) {
            GA.trackClick("Edit profile > EULA check");
            // Only registration mode registers this listener, so only there can the user toggle
            // acceptance.
            accept.toggle();
        }
    }

    /**
     * Returns a login code and applies it to lastLoginError and the login field's invalid flag.
     */
    private class CheckLoginExists extends RenrenixAsyncTask<String, Void, Integer> {

        /**
         * When set, an unchanged login is still sent to the server; start uses this form.
         */
        private boolean force = false;

        public CheckLoginExists() {
            super(login);
        }

        public CheckLoginExists(boolean force) {
            super(login);
            this.force = force;
        }

        @Override
        protected Integer doInBackground(String... globalLogin) {
            // The length check comes before any network call. With a minimum of 3, "ab" yields 2
            // at once.
            if (globalLogin[0].length() < App.getConfig().getMinLoginCount() || globalLogin[0].length() > App.getConfig().getMaxLoginCount()) {
                return 2;
            } else {
                // An unforced check of the stored login returns 0 without asking the server.
                if (globalLogin[0].equals(login) && !force) {
                    return 0;
                }

                return UserAPI.checkLoginExists(globalLogin[0]);
            }
        }

        @Override
        protected void postExecute(Integer code) {
            // A forced check skips the "unchanged login" shortcut and asks the server even for the
            // user's own stored login. A 1 for that own login is therefore treated as acceptable
            // rather than taken.
            if (force && code == 1 && editLogin.getText().toString().equals(login)) {
                lastLoginError = 0;
            } else {
                lastLoginError = code;
            }

            // Any nonzero code marks the login field invalid, which makes isValid() fail until a
            // later check returns 0.
            editLogin.setInvalid(lastLoginError == 0 ? false : true);
            isValid();
        }
    }

    /**
     * Runs the save: a progress dialog, then a background photo upload and profile update, then
     * storage and navigation on success.
     */
    private class UpdateUserInfoAndContinue extends RenrenixAsyncTask<Void, Void, Boolean> {

        private String birthdayText;

        public UpdateUserInfoAndContinue() {
            super(EditPersonalInfoFragment.this);
        }

        @Override
        protected void preExecute() {
            showProgressDialog(getRenrenixActivity(), App.getAppContext().getString(R.string.editpersonalinfo_03));
        }

        @Override
        protected Boolean doInBackground(Void... tempToken) {
            // Reads the form back into the fragment fields so postExecute can store exactly what
            // was sent.
            login = editLogin.getText().toString();
            firstName = editFirstName.getText().toString();
            lastName = editLastName.getText().toString();

            // If neither radio is checked, sex keeps the value from the arguments.
            if (radiosMan.isChecked()) {
                sex = Sex.man;
            }

            if (radiosWoman.isChecked()) {
                sex = Sex.woman;
            }

            // The birthday is sent as a UTC "yyyy-MM-dd HH:mm:ss" string, which is also what
            // StorageMy keeps.
            this.birthdayText = TIMESTAMPFORMAT.format(birthday.getTime());
            phone = editPhone.getText().toString();
            email = editEmail.getText().toString();

            ImageFile photoFile = null;
            String imageName = null;

            // A new image from PhotoMaker is uploaded as an avatar with the session token, then
            // PhotoMaker's copy is deleted.
            if (photoMaker.getImage() != null) {
                photoFile = InstrumentsAPI.uploadFile(photoMaker.getImage(), InstrumentsAPI.FileType.avatar, token);
                photoMaker.delete();
            }

            // Without an uploaded file, photo keeps its argument value and imageName stays null
            // for updateUserData.
            if (photoFile != null) {
                photo = photoFile.getImagePath();
                imageName = photoFile.getImageName();
            }

            return UserAPI.updateUserData(token, login, firstName, lastName, sex.toString(), this.birthdayText, phone, email, imageName);

        }

        @Override
        protected void postExecute(Boolean result) {
            // Nothing is stored or navigated unless the server update returns true.
            if (result) {
                StorageMy.setToken(token);
                StorageMy.setID(id);
                StorageMy.setLogin(login);
                StorageMy.setFirstName(firstName);
                StorageMy.setLastName(lastName);
                StorageMy.setSex(sex);
                StorageMy.setPhone(phone);
                StorageMy.setPhoto(photo);
                StorageMy.setEmail(email);
                StorageMy.setBirthday(birthdayText);
                StorageMy.setJLogin(jabberLogin);
                StorageMy.setJPass(jabberPassword);

                // In registration, "register" as KEY_ACTION adds the first-login wall post before
                // the app is restarted.
                if (getArgs().getString(ACTION).equals(ACTION_REG)) {
                    if (getArgs().getString(KEY_ACTION).equals("register")) {
                        WallPostJob.firstLoginPost();
                    }

                    // Restarts the app from its launcher intent with FLAG_ACTIVITY_CLEAR_TOP, so
                    // it starts again with the stored session.
                    Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);

                } else if (getArguments().getString(ACTION).equals(ACTION_EDIT)) {
                    // In edit mode a successful save simply leaves the screen.
                    getActivity().onBackPressed();

                }
            }
        }
    }

    @Override
    public void start() {
        // Each start runs a forced login check on the current text, so the user's own login is
        // confirmed by the server. It also refreshes all field flags.
        if (checkLoginExists != null) {
            checkLoginExists.cancel(true);
        }

        checkLoginExists = new CheckLoginExists(true);
        checkLoginExists.execute(editLogin.getText().toString());

        validate();
        GA.trackPage("/EditPersonalInfo");
    }

    @Override
    public void stop() {
        // Closes the picker and cancels the running tasks when the fragment stops.
        if (renrenixDatePicker != null) {
            renrenixDatePicker.dismiss();
        }

        if (checkLoginExists != null) {
            checkLoginExists.cancel();
        }

        if (updateUserInfoAndContinue != null) {
            updateUserInfoAndContinue.cancel();
        }

        if (photoUploaderTask != null) {
            photoUploaderTask.cancel();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        view.clearFocus();
        // DatePicker months are zero-based like Calendar's; picking 17 May 1990 passes 4. The time
        // of day stays at midnight.
        birthday.set(year, monthOfYear, dayOfMonth);
        editDate.setText(dateFormat.format(birthday.getTime()));
    }

    @Override
    public void onFocusChange(View arg0, boolean hasFocus) {
        // Gaining focus on the birthday field is turned into a click, which opens the picker
        // through onClick.
        if (arg0.getId() == R.id.birthday) {
            if (hasFocus) {
                arg0.performClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to PhotoMaker before the base class.
        photoMaker.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void imageSelectSuccess(File file, File thumbNail) {
    	// Only the preview changes here; the chosen image is uploaded later by the save task
    	// through photoMaker.getImage().
    	this.profileImage.getImageView().setImageURI(Uri.fromFile(thumbNail));
    }

    @Override
    public void imageSelectError(Exception e) {
    	
    }

    @Override
    public boolean onBackPressed() {
        // During registration, back opens the authorization activity and consumes the event; edit
        // mode uses the default behaviour.
        if (getArguments().getString(ACTION).equals(ACTION_REG)) {
            Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TABS, RenrenixAutorizationActivity.class);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Builds an edit-mode fragment from the profile held in StorageMy. KEY_ACTION is not set,
     * which the save task tolerates because it reads that key only in registration mode.
     */
    public static EditPersonalInfoFragment getFragment() {
        Bundle args = new Bundle();
        args.putString(EditPersonalInfoFragment.ACTION, EditPersonalInfoFragment.ACTION_EDIT);
        args.putString(EditPersonalInfoFragment.KEY_ID, StorageMy.getID());
        args.putString(EditPersonalInfoFragment.KEY_LOGIN, StorageMy.getLogin());
        args.putString(EditPersonalInfoFragment.KEY_FIRSTNAME, StorageMy.getFirstName());
        args.putString(EditPersonalInfoFragment.KEY_LASTNAME, StorageMy.getLastName());
        args.putString(EditPersonalInfoFragment.KEY_PHONE, StorageMy.getPhone());
        args.putString(EditPersonalInfoFragment.KEY_PHOTO, StorageMy.getPhoto());
        args.putString(EditPersonalInfoFragment.KEY_EMAIL, StorageMy.getEmail());
        args.putString(EditPersonalInfoFragment.KEY_TOKEN, StorageMy.getToken());
        args.putString(EditPersonalInfoFragment.KEY_SEX, StorageMy.getSex().toString());
        args.putString(EditPersonalInfoFragment.KEY_BIRTHDAY, StorageMy.getBirthday());
        args.putString(EditPersonalInfoFragment.KEY_JABBERLOGIN, StorageMy.getJLogin());
        args.putString(EditPersonalInfoFragment.KEY_JABBERPASS, StorageMy.getJPass());

        return EditPersonalInfoFragment.getFragment(args);
    }

    /**
     * Builds a registration-mode fragment. The first parameter goes under KEY_ACTION, while ACTION
     * is always ACTION_REG.
     */
    public static EditPersonalInfoFragment getFragment(String action, String id, String login, String firstName, String lastName, String sex, String phone, String token, String photo, String email,
            String date, String jabberLogin, String jabberPassword) {

        Bundle args = new Bundle();
        args.putString(EditPersonalInfoFragment.ACTION, EditPersonalInfoFragment.ACTION_REG);
        args.putString(EditPersonalInfoFragment.KEY_ACTION, action);
        args.putString(EditPersonalInfoFragment.KEY_ID, id);
        args.putString(EditPersonalInfoFragment.KEY_LOGIN, login);
        args.putString(EditPersonalInfoFragment.KEY_FIRSTNAME, firstName);
        args.putString(EditPersonalInfoFragment.KEY_LASTNAME, lastName);
        args.putString(EditPersonalInfoFragment.KEY_PHONE, phone);
        args.putString(EditPersonalInfoFragment.KEY_PHOTO, photo);
        args.putString(EditPersonalInfoFragment.KEY_EMAIL, email);
        args.putString(EditPersonalInfoFragment.KEY_TOKEN, token);
        args.putString(EditPersonalInfoFragment.KEY_SEX, sex);
        args.putString(EditPersonalInfoFragment.KEY_BIRTHDAY, date);
        args.putString(EditPersonalInfoFragment.KEY_JABBERLOGIN, jabberLogin);
        args.putString(EditPersonalInfoFragment.KEY_JABBERPASS, jabberPassword);

        return EditPersonalInfoFragment.getFragment(args);
    }

    /**
     * All factories end here; the arguments must be set before the view is created, as createView
     * requires.
     */
    public static EditPersonalInfoFragment getFragment(Bundle arg) {
        EditPersonalInfoFragment editPersonalInfoFragment = new EditPersonalInfoFragment();
        editPersonalInfoFragment.setArguments(arg);

        return editPersonalInfoFragment;
    }

}
