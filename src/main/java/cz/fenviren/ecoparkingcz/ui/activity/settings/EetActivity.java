/*
 * Settings screen for EET. It binds checkboxes and text fields to PrefUtils values, lets the user
 * pick a .p12 certificate file, and checks that certificate by sending a test message through
 * APICallManager. Any edit to the store, register, DIC or password fields, and any new certificate
 * path, clears the EET use flag, so the setup must be validated again; only a successful
 * validation response sets that flag. Replies reach onAPICallRespond, which dispatches by request
 * class to three handlers and then advances a progress dialog kept in static fields. A menu action
 * lists unsent Eet records from AppStorage and resends one or all of them.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostValidateEE;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RePostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.KeyStoreMaker;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements FileChooserDialog.FileCallback to receive the chosen certificate file, and
 * APICallListener to receive the results of validation and resend requests.
 */
public class EetActivity extends BaseActivity implements FileChooserDialog.FileCallback, APICallListener {
	/**
	 * Holds the most recently created instance. The static helpers and the dialog callbacks cast
	 * it to EetActivity, so onCreate must set it before any of them run.
	 */
	private static Context context;
	/**
	 * pocet is the number of replies the progress dialog waits for, and progressCount is the
	 * number counted so far; makeProgress resets both.
	 */
	private static int pocet, progressCount;
	/**
	 * The current progress dialog. It stays null until the first makeProgress, which is why the
	 * helpers swallow exceptions when touching it.
	 */
	private static MaterialDialog matt;
	/**
	 * Replaced by a new instance for every request. onAPICallRespond calls finishTask on whichever
	 * instance is current when the reply arrives.
	 */
	public static APICallManager mApiCallManager;
	CheckBox useIt;
	TextView way;
	EditText dic_pov;
	/**
	 * Set to true by a successful validation reply just before useIt is checked from code, so the
	 * useIt listener keeps that check. A tap by the user finds it false, and the box is unchecked
	 * again.
	 */
	boolean proved = false;

	/**
	 * Stores the expected reply count, resets the counter, then on the UI thread closes any
	 * previous dialog and shows a determinate one whose maximum is moz. With 3 unsent records the
	 * maximum is 3, and increatDialog closes the dialog after the third reply or failure.
	 */
	public static void makeProgress(int moz) {
		pocet = moz;
		progressCount = 0;
		((EetActivity) (getContext())).runOnUiThread(new Runnable() {
			public void run() {
				dismistakeProgress();
				EetActivity.matt = new MaterialDialog.Builder(EetActivity.getContext()).title(R.string.wait).negativeColorRes(R.color.parking_accent).positiveColorRes(R.color.black).neutralColorRes(R.color.black).widgetColorRes(R.color.parking_accent).content(R.string.please_wait_to_restart).progress(false, moz, true).show();
			}
		});
	}

	/**
	 * Called once for every reply and every failure, including validation replies. Because
	 * makeProgress resets the counter before a batch, replies that came earlier do not count
	 * toward it.
	 */
	public static void increatDialog() {
		progressCount++;
		try{
			// matt can be null before any batch has run, so failures here are ignored and only the
			// counter moves.
			EetActivity.matt.incrementProgress(1);
		}catch(Exception e){}
		// The equality test closes the dialog exactly when the count reaches the target; if
		// replies arrive without a batch, the count passes pocet and nothing is closed.
		if (EetActivity.progressCount == EetActivity.pocet) {
			EetActivity.dismistakeProgress();
		}
	}

	/**
	 * Makes the dialog cancelable, then dismisses and cancels it. Any exception, such as a null
	 * matt, is ignored, so the method can be called at any time.
	 */
	public static void dismistakeProgress() {
		try {
			EetActivity.matt.setCancelable(true);
			EetActivity.matt.dismiss();
			EetActivity.matt.cancel();
		} catch (Exception e) {
		}
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Shows text as the field's error popup, coloured white over its full length (0 to
	 * text.length) with an info icon. Here it works as permanent help for the store and register
	 * fields.
	 */
	public static void setErrorMsg(String text, EditText ed) {
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
				text);
		ssbuilder.setSpan(fgcspan, 0, text.length(), 0);
		ed.setError(
				ssbuilder,
				App.getContext().getResources()
						.getDrawable(android.R.drawable.ic_menu_info_details));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eet_container);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		try {
			final ActionBar ab = getSupportActionBar();
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			ab.setTitle(Html.fromHtml("<font color=\"" + "white" + "\">" +
					getString(R.string.eet) + "</font>"));
		} catch (Exception e) {
		}
		// Must be set before the listeners, the permission request and the file chooser below,
		// because all of them reach this instance through getContext().
		EetActivity.context = this;
		CheckBox rem = findViewById(R.id.beznyrezim);
		// Switching this mode also clears the use flag and unchecks useIt, so the certificate must
		// be validated again under the new mode.
		rem.setChecked(PrefUtils.isEETRezim());
		rem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				PrefUtils.setEETRezim(isChecked);
				PrefUtils.setEetUse(false);
				useIt.setChecked(false);

			}
		});
		CheckBox dic_on_bill = findViewById(R.id.dic_on_bill);
		dic_on_bill.setChecked(PrefUtils.isShowDIC());
		dic_on_bill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				PrefUtils.setShowDIC(isChecked);

			}
		});
		useIt = findViewById(R.id.useit);
		useIt.setChecked(PrefUtils.isEetUse());
		// Only a check made while proved is true is kept, and that check consumes proved. Any
		// other check, or an uncheck, stores false and unchecks the box. The nested setChecked
		// calls stop once the state already matches, because CompoundButton skips the listener
		// when the state does not change.
		useIt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked && proved) {
					proved = false;
					PrefUtils.setEetUse(true);
					useIt.setChecked(true);
				} else {
					if (!isChecked){
						proved = false;
						PrefUtils.setEetUse(false);
						useIt.setChecked(false);
					} else {
						proved = false;
						PrefUtils.setEetUse(false);
						useIt.setChecked(false);
					}

				}

			}
		});
		CheckBox repeat = findViewById(R.id.repeater);
		repeat.setChecked(PrefUtils.isAutoResended());
		repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				PrefUtils.setAutoResended(isChecked);

			}
		});


		EditText prov = findViewById(R.id.eet_provozovna);
		setErrorMsg(App.getStr(R.string.id_prov_help), prov);
		// The stored text is set before the watcher is attached, so loading the screen does not
		// clear the use flag.
		prov.setText(PrefUtils.getEetProvozovna());
		// Each keystroke clears the use flag, and afterTextChanged saves the full text as the
		// store value.
		prov.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				PrefUtils.setEetUse(false);
				useIt.setChecked(false);
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				PrefUtils.setEetProvozovna(s.toString());
			}
		});
		EditText pok = findViewById(R.id.eet_pokladna);
		setErrorMsg(App.getStr(R.string.id_pokl_help), pok);
		pok.setText(PrefUtils.getEetPokladna());
		pok.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				PrefUtils.setEetUse(false);
				useIt.setChecked(false);
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				PrefUtils.setEetPokladna(s.toString());
			}
		});
		EditText dic = findViewById(R.id.eet_dic);
		dic_pov = findViewById(R.id.eet_dic_pov);
		EditText pass = findViewById(R.id.eet_password);
		way = findViewById(R.id.eet_location);
		// The original certificate path (set by moveFile) is shown unless it holds the value
		// "eet".
		if (!PrefUtils.getEetWayOri().equals("eet")) {
			way.setText(PrefUtils.getEetWayOri());
		}
		Button set = findViewById(R.id.eet_button);
		Button check = findViewById(R.id.eet_check);

		// Skips validation and only shows a toast when EET use is already enabled.
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PrefUtils.isEetUse())
					Toast.makeText(App.getContext(), R.string.have_been_proved, Toast.LENGTH_SHORT).show();
				else
					validate();
			}
		});


		TextWatcher t = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				PrefUtils.setEetUse(false);
				useIt.setChecked(false);

			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				PrefUtils.setEetPassword(s.toString());
			}
		};
		// Typing in the DIC field also copies the text into dic_pov. That fires t3, so both DIC
		// values are saved upper-cased: typing "cz123" saves "CZ123" for each.
		TextWatcher t2 = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				PrefUtils.setEetUse(false);
				useIt.setChecked(false);
				dic_pov.setText(s);
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				PrefUtils.setDic(s.toString().toUpperCase());
			}
		};
		TextWatcher t3 = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				PrefUtils.setEetUse(false);
				useIt.setChecked(false);
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				PrefUtils.setDicPov(s.toString().toUpperCase());
			}
		};
		// The texts are loaded before the watchers are attached, so the initial fill neither
		// clears the use flag nor overwrites dic_pov from the DIC field.
		dic.setText(PrefUtils.getDIC());
		dic_pov.setText(PrefUtils.getDICPov());
		dic.addTextChangedListener(t2);
		dic_pov.addTextChangedListener(t3);
		pass.setText(PrefUtils.getEetPassword());
		pass.addTextChangedListener(t);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Lists only .p12 files; the chosen file comes back through onFileSelection on
				// this activity.
				FileChooserDialog dialog = new FileChooserDialog.Builder(
						EetActivity.getContext())
						.extensionsFilter(".p12")
						.tag("optional-identifier").show((EetActivity) EetActivity.getContext());

			}
		});
		// On Android M and later the storage permission is requested at runtime with request code
		// 0, which onRequestPermissionsResult handles.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = ContextCompat.checkSelfPermission(EetActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (result != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions((EetActivity) EetActivity.getContext(),
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						0);
			}
		}
		try {
			// When the activity is opened with a file: URI, its decoded path becomes the
			// certificate path and the use flag is cleared. If decoding fails, path stays null,
			// new File throws, and the outer catch leaves the settings unchanged.
			final Uri data = getIntent().getData();
			if (data != null) {

				if (data.getScheme().equals("file")) {
					String path = null;
					try {
						path = URLDecoder.decode(data.getEncodedPath(), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					File file = new File(path);
					PrefUtils.setEetWay(file.getAbsolutePath());
					way.setText(file.getAbsolutePath());
					PrefUtils.setEetUse(false);
					useIt.setChecked(false);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only request code 0 is handled; an empty or denied result shows a toast, and a granted
		// one does nothing more.
		switch (requestCode) {
			case 0: {
				if (grantResults.length <= 0 ||
						grantResults[0] != PackageManager.PERMISSION_GRANTED) {

					Toast.makeText(App.getContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
				}

				return;

			}

		}
	}

	@Override
	public void onFileSelection(FileChooserDialog dialog, File file) {
		// A newly chosen certificate is stored by its absolute path and the use flag is cleared,
		// so the new file must be validated before use.
		PrefUtils.setEetWay(file.getAbsolutePath());
		way.setText(file.getAbsolutePath());
		PrefUtils.setEetUse(false);
		useIt.setChecked(false);
	}

	@Override
	public void onFileChooserDismissed(FileChooserDialog dialog) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.eet, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// The home button and any item not matched below both go back; eet_resend opens the list
		// of unsent records.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.eet_resend:
				// A null list shows nothing at all, while an empty list shows the "everything
				// sent" toast.
				final List<Eet> listEet = AppStorage.EETHandler.getAllUnsended();
				if (listEet != null){
					if (listEet.isEmpty())
						Toast.makeText(App.getContext(), R.string.everything_sended, Toast.LENGTH_LONG).show();
					else {
						int size = listEet.size();
						List<String> listItemsString = new ArrayList<>();
						for (Eet eet : listEet) {
							// Each row shows the total, the DIC and the UUID in parentheses. Rows
							// keep the list order, so the selected index "which" picks the
							// matching record in listEet.
							listItemsString.add(eet.getTotal() + " " + eet.getDic() + "( " + eet.getUUID() + ")");
						}
						new MaterialDialog.Builder(EetActivity.getContext())
								.title(R.string.eet)
								.negativeColorRes(R.color.parking_accent)
								.positiveColorRes(R.color.black)
								.neutralColorRes(R.color.black)
								.widgetColorRes(R.color.parking_accent)
								.items(listItemsString)
								.positiveText(R.string.odeslat)
								.negativeText(R.string.cancel)
								.itemsCallback(new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(MaterialDialog dialog, View itemView, final int which, CharSequence text) {
										// Per-record actions are offered only when the EET module
										// preference is on. Positive resends the record as stored,
										// neutral rebuilds it with the logged-in user, and the
										// button labelled delete passes the record to
										// EETHandler.update.
										if (PrefUtils.isEetModul()) {
											new MaterialDialog.Builder(EetActivity.getContext()).title(R.string.edit)
													.positiveText(R.string.odeslat)
													.negativeText(R.string.delete)
													.neutralText(R.string.send_with_actual_user)
													.negativeColorRes(R.color.parking_accent)
													.positiveColorRes(R.color.black)
													.neutralColorRes(R.color.black)
													.widgetColorRes(R.color.parking_accent)
													.callback(new MaterialDialog.ButtonCallback() {

														@Override
														public void onPositive(MaterialDialog dialog) {
															super.onPositive(dialog);
															// When offline, nothing is sent and no message is
															// shown.
															if (NetworkingUtils.INSTANCE.isOnline()) {
																EET eet = new EET();
																EetActivity.mApiCallManager = new APICallManager();
																RePostEET request = new RePostEET(eet.makeSoapFromListBillItemsCall(listEet.get(which)).getEnvelope());
																EetActivity.mApiCallManager.executeTask(request, (EetActivity) EetActivity.getContext());

															}

														}

														@Override
														public void onNegative(MaterialDialog dialog) {
															super.onNegative(dialog);
															AppStorage.EETHandler.update(listEet.get(which));
														}

														@Override
														public void onNeutral(MaterialDialog dialog) {
															super.onNeutral(dialog);
															EET eet = new EET();
															if (NetworkingUtils.INSTANCE.isOnline()) {
																EetActivity.mApiCallManager = new APICallManager();
																RePostEET request = new RePostEET(eet.makeSoapFromListBillItemsCall(listEet.get(which), PrefUtils.getLoggedUser()).getEnvelope());
																EetActivity.mApiCallManager.executeTask(request, (EetActivity) EetActivity.getContext());
															}
														}
													}).show();
										}
									}
								}).onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								// Sends every listed record on a background thread, and sizes the
								// progress dialog to the list so that it closes after one reply or
								// failure per record.
								if (NetworkingUtils.INSTANCE.isOnline()) {
									makeProgress(listEet.size());
									new Thread(new Runnable() {
										@Override
										public void run() {
											for (Eet letem : listEet) {
												EET eet = new EET();
												// A new manager is created for each record, so
												// mApiCallManager always refers to the latest one
												// when replies call finishTask.
												EetActivity.mApiCallManager = new APICallManager();
												RePostEET request = new RePostEET(eet.makeSoapFromListBillItemsCall(letem).getEnvelope());
												EetActivity.mApiCallManager.executeTask(request, (EetActivity) EetActivity.getContext());
												try {
													// Spaces the requests 5000 ms apart; with 4 records
													// the last one is queued about 15 seconds after the
													// first.
													Thread.sleep(5000);
												} catch (InterruptedException e) {
												}
											}
										}
									}).start();
								} else
									Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();

							}
						}).show();

					}
				}
				return true;
			default:
				onBackPressed();
				return true;
		}
	}

	/**
	 * Loads the keystore from the path shown on screen with the stored password. A null result
	 * means the file or password is unusable, and the use flag is cleared. Otherwise it builds a
	 * test Eet with a random UUID, the current time, and a total and zero-rate base of 1.0, wraps
	 * it in a SOAP envelope, and sends it as PostValidateEE if online.
	 */
	private void validate() {
		boolean c = !(KeyStoreMaker.init(way.getText().toString(), PrefUtils.getEetPassword()) == null);
		if (!c) {
			PrefUtils.setEetUse(false);
			useIt.setChecked(false);
			Toast.makeText(App.getContext(), R.string.wrong_certifi, Toast.LENGTH_LONG).show();
			return;
		}
		Eet request = new Eet();
		request.setUUID(UUID.randomUUID().toString());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
		String dateNow = dateFormat.format(new Date());
		request.setDateSended(dateNow);
		request.setOdeslano(false);
		request.setCanonizovano(false);
		request.setTotal(1.0);
		request.setVat0base(1.0);
		Eet eet = new EET().makeSoapValidate(request);
		if (NetworkingUtils.INSTANCE.isOnline()) {
			mApiCallManager = new APICallManager();
			PostValidateEE ev = new PostValidateEE(eet.getEnvelope(), 30000 );
			mApiCallManager.executeTask(ev, (EetActivity) EetActivity.getContext());
		}
		else
			Toast.makeText(EetActivity.getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
	}

	/**
	 * Dispatches on the exact request class, so a subclass of these requests would match no
	 * handler. After the handler runs, the progress counter is advanced and the task is finished
	 * on the current manager.
	 */
	@Override
	public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> respond) {
		if (task.getRequest().getClass().equals(PostEET.class)) {
			Response<EETEntity> eetEntityResponse = (Response<EETEntity>) respond;
			handleEetResponse(eetEntityResponse, task, status);
		}
		if (task.getRequest().getClass().equals(PostValidateEE.class)) {
			Response<EETEntity> eetEntityResponse = (Response<EETEntity>) respond;
			handleValidEetResponse(eetEntityResponse, task, status);
		}
		if (task.getRequest().getClass().equals(RePostEET.class)) {
			Response<EETEntity> eetEntityResponse = (Response<EETEntity>) respond;
			handleReEetResponse(eetEntityResponse, task, status);
		}
		increatDialog();
		mApiCallManager.finishTask(task);
	}

	/**
	 * On an API error it logs the status and shows the error message. On success, with no error in
	 * the entity, it shows the UUID and marks the stored record with that UUID as sent.
	 */
	private void handleReEetResponse(Response<EETEntity> eetEntityResponse, APICallTask task, ResponseStatus status) {
		if (eetEntityResponse.isError()) {
			// api error, handled in app
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage()
					+ " / error / " + eetEntityResponse.getErrorType() + " / " + eetEntityResponse.getErrorMessage());
			Toast.makeText(App.getContext(), eetEntityResponse.getErrorMessage(), Toast.LENGTH_LONG).show();

		} else {
			if (task.getRequest().getClass().equals(RePostEET.class)) {
				EETEntity entity = eetEntityResponse.getResponseObject();
				if (entity != null) {
					if (entity.getError() == null) {
						Toast.makeText(App.getContext(), entity.getUuid(), Toast.LENGTH_SHORT).show();
						AppStorage.EETHandler.odeslano(entity.getUuid());
					}
				}
			}
		}
	}

	/**
	 * The validation counts as passed only when the entity's error text equals the fixed message
	 * below. If EET use is not yet on and the locale is cs_CZ, it enables use, turns on bill
	 * printing and copies the certificate into app storage. For any other locale a dialog offers
	 * to switch to cs/CZ and then does the same steps. The valid-certificate toast is shown in
	 * both branches, before the dialog is answered.
	 */
	private void handleValidEetResponse(Response<EETEntity> eetEntityResponse, APICallTask task, ResponseStatus status) {
		if (eetEntityResponse.isError()) {

			// api error, handled in app
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage()
					+ " / error / " + eetEntityResponse.getErrorType() + " / " + eetEntityResponse.getErrorMessage());
			Toast.makeText(EetActivity.getContext(), R.string.not_valid, Toast.LENGTH_LONG).show();
			Toast.makeText(App.getContext(), eetEntityResponse.getErrorMessage(), Toast.LENGTH_LONG).show();


		} else {

			if (task.getRequest().getClass().equals(PostValidateEE.class)) {
				EETEntity entity = eetEntityResponse.getResponseObject();
				if (entity != null) {
					if (entity.getError().toString().equals("Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat")) {
						if (!PrefUtils.isEetUse()) {
							Locale z = new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());
							if (z.equals(new Locale("cs", "CZ"))) {
								PrefUtils.setEetUse(true);
								// proved must be true before useIt.setChecked(true) below;
								// otherwise the useIt listener would uncheck the box at once.
								proved = true;
								if (!PrefUtils.printingBills()) {
									PrefUtils.setPrintingBills(true);
									Toast.makeText(App.getContext(), R.string.please_print, Toast.LENGTH_SHORT).show();
								}
								PrefUtils.setEetUse(true);
								useIt.setChecked(true);
								try {
									// Copies the validated certificate into the app's files
									// directory and repoints the stored path there; a copy failure
									// is ignored and leaves the use flag on.
									moveFile(PrefUtils.getEetWay());
								} catch (IOException e) {
								}
							} else {
								new MaterialDialog.Builder(EetActivity.getContext())
										.title(R.string.different_main_currency)
										.content(R.string.different_main_currency_content)
										.positiveText(R.string.change)
										.negativeColorRes(R.color.parking_accent)
										.positiveColorRes(R.color.black)
										.neutralColorRes(R.color.black)
										.widgetColorRes(R.color.parking_accent)
										.negativeText(R.string.storno).callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										super.onPositive(dialog);
										// Accepting the dialog switches the main currency language
										// and country to cs/CZ, then runs the same enabling steps
										// as the cs_CZ branch.
										PrefUtils.setMainCurrencyLanguage("cs");
										PrefUtils.setCountry("CZ");
										if (!PrefUtils.printingBills()) {
											PrefUtils.setPrintingBills(true);
											Toast.makeText(App.getContext(), R.string.please_print, Toast.LENGTH_SHORT).show();
										}
										proved = true;
										PrefUtils.setEetUse(true);
										useIt.setChecked(true);
										try {
											moveFile(PrefUtils.getEetWay());
										} catch (IOException e) {
										}

									}

									@Override
									public void onNegative(MaterialDialog dialog) {
										super.onNegative(dialog);
									}
								}).show();
							}
							Toast.makeText(EetActivity.getContext(), R.string.valid_certificate, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(EetActivity.getContext(), R.string.not_valid, Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	}

	/**
	 * Works like handleValidEetResponse but for PostEET replies, and also clears the path field on
	 * screen once the certificate is accepted.
	 */
	private void handleEetResponse(Response<EETEntity> eetEntityResponse, APICallTask task, ResponseStatus status) {
		if (eetEntityResponse.isError()) {

			// api error, handled in app
			App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage()
					+ " / error / " + eetEntityResponse.getErrorType() + " / " + eetEntityResponse.getErrorMessage());
			Toast.makeText(EetActivity.getContext(), R.string.not_valid, Toast.LENGTH_LONG).show();
			Toast.makeText(App.getContext(), eetEntityResponse.getErrorMessage(), Toast.LENGTH_LONG).show();


		} else {

			if (task.getRequest().getClass().equals(PostEET.class)) {
				EETEntity entity = eetEntityResponse.getResponseObject();
				if (entity != null) {
					if (entity.getError().toString().equals("Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat")) {

						if (!PrefUtils.isEetUse()) {
							Locale z = new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());
							if (z.equals(new Locale("cs", "CZ"))) {
								PrefUtils.setEetUse(true);
								proved = true;
								if (!PrefUtils.printingBills()) {
									PrefUtils.setPrintingBills(true);
									Toast.makeText(App.getContext(), R.string.please_print, Toast.LENGTH_SHORT).show();
								}
								way.setText("");
								PrefUtils.setEetUse(true);
								useIt.setChecked(true);
								try {
									moveFile(PrefUtils.getEetWay());
								} catch (IOException e) {
								}
							} else {
								new MaterialDialog.Builder(EetActivity.getContext())
										.title(R.string.different_main_currency)
										.content(R.string.different_main_currency_content)
										.positiveText(R.string.change)
										.negativeText(R.string.storno)
										.negativeColorRes(R.color.parking_accent)
										.positiveColorRes(R.color.black)
										.neutralColorRes(R.color.black)
										.widgetColorRes(R.color.parking_accent).callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										super.onPositive(dialog);
										PrefUtils.setMainCurrencyLanguage("cs");
										PrefUtils.setCountry("CZ");
										if (!PrefUtils.printingBills()) {
											PrefUtils.setPrintingBills(true);
											Toast.makeText(App.getContext(), R.string.please_print, Toast.LENGTH_SHORT).show();
										}
										way.setText("");
										proved = true;
										PrefUtils.setEetUse(true);
										useIt.setChecked(true);
										try {
											moveFile(PrefUtils.getEetWay());
										} catch (IOException e) {
										}

									}

									@Override
									public void onNegative(MaterialDialog dialog) {
										super.onNegative(dialog);
									}
								}).show();
							}
							Toast.makeText(EetActivity.getContext(), R.string.valid_certificate, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(EetActivity.getContext(), R.string.not_valid, Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	}

	/**
	 * Only PostEET failures show a toast. Every failure still advances the progress counter, so a
	 * batch dialog closes even when some requests fail.
	 */
	@Override
	public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {

		if (task.getRequest().getClass().equals(PostEET.class)) {
			Toast.makeText(EetActivity.getContext(), R.string.not_valid, Toast.LENGTH_LONG).show();
		}
		increatDialog();

	}

	/**
	 * Saves the given path as the original location, copies the file into the app's files
	 * directory under the same name, and then points the stored path at that copy. For example,
	 * /sdcard/Download/cert.p12 becomes filesDir/cert.p12. Calling it again with the copied path
	 * skips the copy and only rewrites both preferences.
	 */
	private static void moveFile(String oldLocation) throws IOException {
		PrefUtils.setEetWayOri(oldLocation);
		File f = new File(oldLocation);
		// opening the output only when copying keeps a file already in place from being truncated
		if (!oldLocation.equals(App.getContext().getFilesDir() + "/" + f.getName())) {
			FileInputStream in = new FileInputStream(f);
			FileOutputStream out = new FileOutputStream(App.getContext().getFilesDir() + "/" + f.getName());
			copyFile(in, out);
		}
		PrefUtils.setEetWay(App.getContext().getFilesDir() + "/" + f.getName());

	}

	/**
	 * Transfers the whole input, from position 0 for inChannel.size() bytes, into the output
	 * channel. The nested finally blocks close the output channel even when closing the input
	 * channel throws.
	 */
	private static void copyFile(FileInputStream inStream, FileOutputStream outStream) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = inStream.getChannel();
			outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);

		} finally {
			try {
				if (inChannel != null) {
					inChannel.close();
				}
			} finally {
				if (outChannel != null) {
					outChannel.close();
				}
			}
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

}
