package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.RegisterAgencyBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.QueryIntroducerRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.RegisterAgencyMyRequest;
import ir.solnevo.app.rentalcar.util.LengthChangedTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.ColorHelper;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import org.springframework.http.HttpStatus;

public class AgencyServiceRegisterActivity extends BaseAppCompatActivity
{
	public static final String TAG = "servicecar-regmy";

	@Override
	protected String getTag()
	{
		return TAG;
	}

	private EditText agencyTitleEditText;
	private EditText agencySmallTitleEditText;
	private EditText technicianFirstNameEditText;
	private EditText technicianLastNameEditText;
	private EditText identifierCodeEditText;
	private ProgressBar identifierCodeProgressBar;
	private ImageView identifierCodeCheckImageView;
	private TextView identifierQueryResultTextView;
	private CheckBox confirmCheckBox;
	private Button submitBtn;
	private IntroducerCheckListener introducerCheckListener;

	private ServiceShopJDto introducerShop = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// set content view first
		setContentView(R.layout.activity_servicecar_register);

		setTitle(R.string.register_request_auto_service);

		agencyTitleEditText = (EditText) findViewById(R.id.agencyTitleEditText);
		agencySmallTitleEditText = (EditText) findViewById(R.id.agencySmallTitleEditText);
		technicianFirstNameEditText = (EditText) findViewById(R.id.technicianFirstNameEditText);
		technicianLastNameEditText = (EditText) findViewById(R.id.technicianLastNameEditText);
		identifierCodeEditText = (EditText) findViewById(R.id.identifierCodeEditText);
		identifierCodeProgressBar = (ProgressBar) findViewById(R.id.identifierCodeProgressBar);
		identifierCodeCheckImageView = (ImageView) findViewById(R.id.identifierCodeCheckImageView);
		identifierQueryResultTextView = (TextView) findViewById(R.id.identifierQueryResultTextView);
		confirmCheckBox = (CheckBox) findViewById(R.id.confirmCheckBox);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		// check register
		if (!isRegisterUser())
		{
            if (isLogEnable()) Log.i(TAG, "user not registered.");
            Toast.makeText(this, R.string.msg_error_not_register, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// check auto repair register before
		if(ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE) != null)
		{
			Toast.makeText(this, R.string.msg_user_registered_agency, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// create views and set Events
		identifierCodeProgressBar.setVisibility(View.GONE); // Hide progress bar
		identifierCodeCheckImageView.setVisibility(View.GONE); // Hide check image-view
		identifierQueryResultTextView.setText(""); // clear query result text view
		introducerCheckListener = new IntroducerCheckListener(identifierCodeEditText);
		// identifier code Listener
		identifierCodeEditText.addTextChangedListener(introducerCheckListener);

		// submit click
		submitBtn.setOnClickListener(new OnSubmitClickListener());
	}

	private class OnSubmitClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(final View v)
		{
			// snackbar durations: -1 short, 0 long
			final String title = agencyTitleEditText.getEditableText().toString().trim();
			// Checks run in field order, and only the first failure is shown.
			if(title.isEmpty())
			{
				getSnackbar(submitBtn, R.string.msg_validation_enter_agency_title, -1).show();
				return;
			}
			final String smallTitle = agencySmallTitleEditText.getEditableText().toString().trim();
			if(smallTitle.isEmpty())
			{
				getSnackbar(submitBtn, R.string.msg_validation_enter_agency_small_title, -1).show();
				return;
			}
			final String firstName = technicianFirstNameEditText.getEditableText().toString().trim();
			final String lastName = technicianLastNameEditText.getEditableText().toString().trim();
			if(firstName.isEmpty() || lastName.isEmpty())
			{
				getSnackbar(submitBtn, R.string.msg_validation_enter_name_family, -1).show();
				return;
			}
			if(!confirmCheckBox.isChecked())
			{
				getSnackbar(submitBtn, R.string.msg_validation_confirm_condition_roles, -1).show();
				return;
			}


			RegisterAgencyBodyJDto requestJDto = new RegisterAgencyBodyJDto();
			// The introducer code is optional. It is sent only when the last lookup succeeded and
			// no edit happened since.
			if (introducerShop != null) requestJDto.setIntroducedCode(introducerShop.getIdentifierCode());

			ServiceShopJDto serviceShopJDto = new ServiceShopJDto();
			serviceShopJDto.setTitle(title);
			serviceShopJDto.setSmallTitle(smallTitle);
			requestJDto.setServiceShop(serviceShopJDto);

			TechnicianJDtoList technicianJDtoList = new TechnicianJDtoList();
			TechnicianJDto technicianJDto = new TechnicianJDto(firstName, lastName);
			technicianJDtoList.add(technicianJDto);
			requestJDto.setTechnicians(technicianJDtoList);

			// disable button
			v.setEnabled(false);
			// show dialog
			showLoadingDialog(false);
			// perform agency register request
			performRegisterRequest(requestJDto);
		}
	}

	/**
	 * private implementation of {@link LengthChangedTextWatcher}
	 *
	 * this listens to the identifier code field, and only a length of 5 to 10 characters will trigger request.
	 * this class has a {@link RequestListener} {@link #onRequestFailure(SpiceException)}
	 */
	private class IntroducerCheckListener extends LengthChangedTextWatcher implements RequestListener<ServiceShopJDto>
	{
		private QueryIntroducerRequest request;

		public IntroducerCheckListener(View view)
		{
			super(view);
		}

		@Override
		public void onLengthChanged(View v, int length)
		{
			// clear query result text view
			identifierQueryResultTextView.setText("");
			identifierCodeCheckImageView.setVisibility(View.GONE);
			// Any edit drops the previously found introducer, so submit never sends a code the
			// field no longer shows.
			introducerShop = null;

			final String identifier = ((EditText) v).getText().toString().trim();

			// Only a trimmed, non-empty code of 5 to 10 characters starts a lookup. Shorter or
			// longer input just leaves the result cleared.
			if (length >= 5 && length <= 10 && !identifier.isEmpty())
			{
				// we add an inner delay to prevent flood client request . if the text not change the request perform.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						final String currentIdentifier = identifierCodeEditText.getText().toString().trim();
						// check value is change
						if (!currentIdentifier.isEmpty() && currentIdentifier.equalsIgnoreCase(identifier))
						{
							// run query request
							performQueryIntroduceableRequest(identifier);
						}
					}
				}, 1500L);
			}
		}

		public void setRequest(QueryIntroducerRequest request)
		{
			this.request = request;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			spiceException.printStackTrace();

			// A failure with no status or an OK status hides the progress and shows the connection
			// error message.
			HttpStatus status = request.getResponseStatus();
			identifierCodeProgressBar.setVisibility(View.GONE); // Hide progress bar
			identifierCodeCheckImageView.setVisibility(View.GONE); // Hide check image-view
			if (status == null || status == HttpStatus.OK)
			{
				// we have problem
				triggerServerError();
				return;
			}

			// on NOT_FOUND we need by text view otherwise show snackbar
			if (status == HttpStatus.NOT_FOUND)
			{
				identifierQueryResultTextView.setTextColor(ColorHelper.getColor(R.color.colorRedDark));
				identifierQueryResultTextView.setText(getString(R.string.msg_user_could_not_found_introducer));
			} else
			{
				triggerServerError();
				// clear query result text view
				identifierQueryResultTextView.setText("");
			}
			introducerShop = null;
		}

		@Override
		public void onRequestSuccess(ServiceShopJDto result)
		{
			if (isLogEnable()) Log.i(TAG, "query success:" + result);
			// ignore a response for a code the field no longer shows
			final String currentIdentifier = identifierCodeEditText.getText().toString().trim();
			if (!currentIdentifier.equalsIgnoreCase(result.getIdentifierCode()))
			{
				identifierCodeProgressBar.setVisibility(View.GONE); // hide progress bar
				return;
			}
			// extract response into view!

			String identifierQueryResult = result.getTitle() + "\n";
			// The technician list may be null or empty. Only the first technician's name is shown.
			if (result.getTechnicians() != null && !result.getTechnicians().isEmpty())
			{
				TechnicianJDto technician = result.getTechnicians().get(0);
				identifierQueryResult += technician.getFirstName() + " " + technician.getLastName();
			}


			// we don't have to show dialog here, just update query result text view
			// show query result, progressBar hide and show check
			identifierQueryResultTextView.setTextColor(ColorHelper.getColor(R.color.colorPrimaryText));
			identifierQueryResultTextView.setText(identifierQueryResult);
			identifierCodeCheckImageView.setVisibility(View.VISIBLE); // show check image-view
			identifierCodeProgressBar.setVisibility(View.GONE); // hide progress bar

			// This is set only after the views are updated. It is what onClick reads to attach the
			// introducer code.
			introducerShop = result;
		}
	}

	/**
	 * Picks the message by connectivity: no internet versus a server problem. It always dismisses
	 * any loading dialog.
	 */
	void triggerServerError()
	{
		// check internet state
		if (!isInternetConnected())
		{
			getSnackbar(submitBtn, R.string.msg_error_internet_connection, 0).show();
		} else
		{
			getSnackbar(submitBtn, R.string.msg_error_server_connection, 0).show();
		}
		// we have problem so hide the dialog
		dismissDialog();
	}

	/**
	 * On failure the loading dialog is dismissed and submission is allowed again. On success the
	 * user must confirm before the activity closes.
	 */
	void performRegisterRequest(RegisterAgencyBodyJDto requestJDto)
	{
        RegisterAgencyMyRequest request = new RegisterAgencyMyRequest(requestJDto);
		spiceManager.execute(request, new RequestListener<VoidJDto>()
		{
			@Override
			public void onRequestFailure(SpiceException spiceException)
			{
				spiceException.printStackTrace();
				triggerServerError();
				// re-enable register button
				submitBtn.setEnabled(true);
			}

			@Override
			public void onRequestSuccess(VoidJDto voidJDto)
			{
				if (isLogEnable()) Log.i(TAG, "Register request Success.");
				// hide the loading dialog
				dismissDialog();
				// show registration complete message
				AlertDialog.Builder builder = DialogHelper.getCustomizedDialog(
						AgencyServiceRegisterActivity.this
						, R.string.register
						, R.string.msg_user_agency_registration_complete
				);
				// RESULT_OK is set only when the user taps OK. The dialog can't be cancelled or
				// closed by an outside touch, so OK is the only way out.
				builder.setPositiveButton(
						R.string.ok
						, (dialog, which) -> {
							// send result ok to be notify by previous activity
							setResult(RESULT_OK);
							finish();
						}
				).setCancelable(false);// dialog can't be cancelled
				final AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false); /// disable outside-touch close
				dialog.show();
			}
		});
	}

	void performQueryIntroduceableRequest(String identifier)
	{
		// show progress
		identifierCodeProgressBar.setVisibility(View.VISIBLE);


		// With caching off, a cached lookup lives one second; otherwise one hour, keyed by the
		// request's cache key.
		long cacheTime = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_HOUR;
		// perform request
		QueryIntroducerRequest request = new QueryIntroducerRequest(identifier);
		// The request must be stored before executing, because onRequestFailure reads its response
		// status through this field.
		introducerCheckListener.setRequest(request);
		spiceManager.execute(
				request
				, request.createCacheKey()
				, cacheTime
				, introducerCheckListener
		);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
