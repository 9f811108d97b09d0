/*
 * Lets the user edit or, on first launch, create their profile, fills the widgets from the
 * application's shared profile object and fetches the call-heart list, verification rewards and,
 * on request, the location from the server. A photo from the camera or gallery is rotated or
 * copied into a file, cropped to that same file, and its path kept for upload. The OK button
 * checks the input, then uploadImgae uploads any new photo before handing its URL to signup or
 * updateProfile. Those two write the result back into the shared profile, save it and send
 * MainActivity back to its main screen. newInstance must run before the fragment is created
 * because it sets the static mode flag, and mCurrentPhotoPath carries the working image file
 * between the camera, gallery and crop results.
 */
package com.lorritor.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.SmsCheckActivity;
import com.lorritor.chat.util.Util;
import com.lorritor.chat.xmpp.XmppEndPointService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits the signed-in user's profile. With profileAction PROFILE_SIGNUP it runs the first-launch
 * sign-up path (sex choice, full birth-year list, recommender id, required location, then
 * signup). Any other value edits an existing profile through updateProfile.
 */
public class ProfileEditFragment extends Fragment implements PicChoiceDialogFragment.OnDialogPicChoiceListener {
	String TAG = "ProfileEditFragment";

	/**
	 * Default shared preferences. The key proed_recomender_btn holds either the generated
	 * recommender code or the marker "2" that init writes when nothing was stored yet.
	 */
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;


	/**
	 * Set in onAttach from the host activity and never cleared; used for resources, adapters, the
	 * main screen's avatar and the screen switch after saving.
	 */
	private MainActivity m_mainActivity = null;


	private ApplicationSetting m_app;
	private ImageLoader m_volleyImageLoader = null;

	private View thisView = null;

	/**
	 * Static, so it is shared by every instance: the last newInstance call decides the mode for
	 * any ProfileEditFragment, including one the system re-creates.
	 */
	private static int profileAction;
	private NetworkImageView imgUserFace;
	private ImageView imgUserFaceSample;
	private EditText etNickName;
	private EditText etMotto;
	private LinearLayout ll_btn_male;
	private LinearLayout ll_btn_female;
	private TextView tv_btn_male;
	private TextView tv_btn_female;
	private ImageView m_ImgCheckM;
	private ImageView m_ImgCheckF;
	private Spinner sp_Age;
	private TextView p_proed_area_btn;//자동위치
	private TextView proed_area1;
	private TextView proed_area2;
	private TextView proed_area3;
	private Spinner sp_CallHeart;
	private LinearLayout m_btn_Sms;
	private TextView m_txt_Sms;
	private TextView m_txt_SmsInfo;
	private TextView m_inputLocal;
	private ImageView img_btn_OK;
	private ImageView p_sex;
	private TextView p_age;
	private String m_strImageFileName = "";
	private String proed_area1_txt = "";//국가
	private String proed_area2_txt = "";//위도
	private String proed_area3_txt = "";//경도
	/**
	 * Set to 1 once a new photo has been uploaded; updateProfile's success handler then shows the
	 * approval image instead of the uploaded URL.
	 */
	private int img_state = 0;

	/**
	 * Recommender user id sent with signup; reset to 0 on each OK tap and only set when the
	 * recommender field has text.
	 */
	private int recomender;

	private LinearLayout proed_recomender_btn;
	private EditText proed_recomender_id;
	private TextView proed_recomender_id_see;
	private TextView proed_recomender_text;

	/**
	 * Rewards from getConfirmPoint; they stay 0 until that request returns, so any info text built
	 * before then shows 0.
	 */
	private int m_ConfirmHeart = 0;
	private int m_ConfirmCoin = 0;
	private String m_Subject = "";

	private String m_Local1 = "";
	private String m_Local2 = "";
	private int m_intLocal1 = 0;
	private int m_intLocal2 = 0;

	/**
	 * Filled by callheartcheck, which only appends, so callers that reload it must clear it first.
	 */
	public ArrayList<String> arrCallHeart = new ArrayList<>();
	/**
	 * 1 selects the female drawables, texts and call-heart list; any other value selects the male
	 * ones.
	 */
	private int userSex;
	/**
	 * Path of the cropped photo waiting for upload; empty means no new photo, and uploadImgae then
	 * reuses the stored image URL.
	 */
	private String strFaceImage;
	private PicChoiceDialogFragment m_PicChoiceDialogFragment;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to run the
	 * camera, gallery and crop steps in order.
	 */
	private static final int IMAGE_CROP = 10000;
	private static final int IMAGE_CAMERA = 10001;
	private static final int IMAGE_GALLERY = 10002;
	private static final int IMAGE_CAMERA_PIC = 10003;
	private Uri uriFaceImage;
	/**
	 * The working image file: created for the camera or gallery copy, then handed to the crop
	 * activity as both input and output.
	 */
	Uri mCurrentPhotoPath;

	/**
	 * The mode goes into the static field rather than the fragment's arguments, so it must be set
	 * by this call before the fragment is created.
	 */
	public static ProfileEditFragment newInstance(int p_profileAction) {
		profileAction = p_profileAction;

		ProfileEditFragment f = new ProfileEditFragment();

		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The application context must be ApplicationSetting; it supplies the shared profile, the
		// web client and the Volley image loader.
		m_app = (ApplicationSetting) getActivity().getApplicationContext();
		m_volleyImageLoader = m_app.getImageLoader();

		m_app.getDbManager().setAllRead(10);

		// Edits are written with commit, so they are on disk before the next read.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		editor =mPreferences.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View w_view = inflater.inflate(R.layout.fragment_profile_edit, container, false);

		// Here rather than in onCreate: a fragment that MainActivity restores is created before
		// the activity has the views that this resets.
		m_mainActivity.mNewMsgHandlerOff();

		init(w_view);

		return w_view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be hosted by MainActivity; any other activity
		// throws ClassCastException here.
		m_mainActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Binds the views and fills them from the shared profile. func_ConfirmPoint and callheartcheck
	 * run asynchronously, so func_SmsCheck right after them shows 0 rewards until the reward
	 * response arrives and rewrites the text.
	 */
	private void init(View p_view) {
		thisView = p_view;
		imgUserFace = (NetworkImageView) p_view.findViewById(R.id.proed_img_user);
		imgUserFaceSample = (ImageView) p_view.findViewById(R.id.proed_img_user_sample);
		ImageView imgFlag = (ImageView) p_view.findViewById(R.id.proed_img_flag);
		etNickName = (EditText) p_view.findViewById(R.id.proed_et_nick);
		etMotto = (EditText) p_view.findViewById(R.id.proed_et_motto);
		ll_btn_male = (LinearLayout) p_view.findViewById(R.id.proed_ll_male_btn);
		ll_btn_female = (LinearLayout) p_view.findViewById(R.id.proed_ll_female_btn);
		m_ImgCheckM = (ImageView) p_view.findViewById(R.id.proed_img_check_m);
		m_ImgCheckF = (ImageView) p_view.findViewById(R.id.proed_img_check_f);
		tv_btn_male = (TextView) p_view.findViewById(R.id.proed_txt_male_btn);
		tv_btn_female = (TextView) p_view.findViewById(R.id.proed_txt_female_btn);
		sp_Age = (Spinner) p_view.findViewById(R.id.proed_spin_year);
		p_proed_area_btn = (TextView) p_view.findViewById(R.id.proed_area_btn);//자동위치수집
		proed_area1 = (TextView) p_view.findViewById(R.id.proed_area1);//국가
		proed_area2 = (TextView) p_view.findViewById(R.id.proed_area2);//위도
		proed_area3 = (TextView) p_view.findViewById(R.id.proed_area3);//경도
		sp_CallHeart = (Spinner) p_view.findViewById(R.id.proed_spin_callheart);
		m_btn_Sms = (LinearLayout) p_view.findViewById(R.id.proed_btn_sms);
		m_txt_Sms = (TextView) p_view.findViewById(R.id.proed_txt_sms);
		m_txt_SmsInfo = (TextView) p_view.findViewById(R.id.proed_txt_sms_info);
		img_btn_OK = (ImageView) p_view.findViewById(R.id.proed_btn_ok);
		p_sex = (ImageView) p_view.findViewById(R.id.proed_sex);//성별
		p_age = (TextView) p_view.findViewById(R.id.proed_age);//나이

		proed_recomender_btn = (LinearLayout) p_view.findViewById(R.id.proed_recomender_btn);//추천인입력
		proed_recomender_id = (EditText) p_view.findViewById(R.id.proed_recomender_id);// 추천인 아이디 입력란
		proed_recomender_text=(TextView)p_view.findViewById(R.id.proed_recomender_text);// TEXT
		proed_recomender_id_see=(TextView)p_view.findViewById(R.id.proed_recomender_id_see);// 추천인 아이디값 보여줌.


		//인증 포인트 조회
		func_ConfirmPoint();
		//sms 체크
		func_SmsCheck();

		// The crop preview starts hidden; onActivityResult shows it over the network image once a
		// cropped photo exists.
		imgUserFaceSample.setVisibility(View.GONE);

		// Reset on each view creation, so a photo chosen before the view was rebuilt is not
		// uploaded.
		strFaceImage = "";

		//Profile Image
		if (m_app.getMe().ImageUrl == null || " ".equals(m_app.getMe().ImageUrl) || m_app.getMe().ImageUrl.isEmpty()) {
			// A null, empty or single-space URL counts as no photo, and the placeholder then
			// follows the stored sex.
			if (m_app.getMe().Sex == 1) {
				imgUserFace.setDefaultImageResId(R.drawable.user_face_f);
			} else {
				imgUserFace.setDefaultImageResId(R.drawable.user_face_m);
			}
		}else{
			imgUserFace.setImageUrl(m_app.getMe().ImageUrl, m_volleyImageLoader);
		}

		//Flag Image
		int flagCode = m_mainActivity.getResources().getIdentifier(m_app.getMe().FlagCode, "drawable", m_mainActivity.getPackageName());
		// The flag drawable is looked up by the profile's flag code as a resource name;
		// getIdentifier returns 0 when no drawable has that name.
		imgFlag.setImageResource(flagCode);

		//Nick Name
		etNickName.setText(m_app.getMe().NickName);

		//Motto
		etMotto.setText(m_app.getMe().Motto);

		//Sex
		userSex = m_app.getMe().Sex;

		// Normalises the stored sex, so any value other than 1 becomes 0 and picks the male icon.
		if (m_app.getMe().Sex == 1) {
			p_sex.setImageResource(R.drawable.proed_btn_sex_f);
			userSex = 1;
		} else {
			p_sex.setImageResource(R.drawable.proed_btn_sex_m);
			userSex = 0;
		}

		   /* 현재날짜 구함 */
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		// The age spinner values are birth years, so the current year minus the stored value is
		// shown as the age.
		p_age.setText(Integer.toString(thisYear - m_app.getMe().Age));

		//Age
		//Call Heart
		spnSetting();
		// Loads the call-heart choices for the current userSex; the spinner stays empty until the
		// request completes.
		callheartcheck();

		m_PicChoiceDialogFragment = PicChoiceDialogFragment.newInstance(this);
		// Kept by the fragment manager, so a re-created dialog finds this screen again.
		m_PicChoiceDialogFragment.setTargetFragment(this, 0);
		// The dialog can only be closed through its own choices, which call back onDPC_Galley or
		// onDPC_Camera.
		m_PicChoiceDialogFragment.setCancelable(false);


		//자동위치 수집
		proed_area1.setText(m_app.getMe().Local1);
		// Only the text views get the stored location; the proed_area fields stay empty until the
		// location button succeeds, and the OK check reads those fields.
		proed_area2.setText(m_app.getMe().Latitude);
		proed_area3.setText(m_app.getMe().Longitude);


		ll_btn_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//프로필 액션 값이 2 가 아니면 바꿀 수 없게함
				if (profileAction == MainActivity.PROFILE_SIGNUP) {
					// Sex can only be changed in sign-up mode; in edit mode the tap does nothing.
					ll_btn_male.setBackgroundResource(R.drawable.proed_sexm_on);
					tv_btn_male.setTextColor(Color.WHITE);
					ll_btn_female.setBackgroundResource(R.drawable.proed_sexf_off);
					tv_btn_female.setTextColor(Color.parseColor("#798086"));
					m_ImgCheckM.setVisibility(View.VISIBLE);
					m_ImgCheckF.setVisibility(View.GONE);
					userSex = 0;
					// callheartcheck appends to the list, so it is cleared first; otherwise the
					// male and female choices would pile up after each switch.
					arrCallHeart.clear();
					callheartcheck();
					func_SmsCheck();
					imgUserFace.setImageResource(R.drawable.user_face_m);
				}
			}
		});

		p_proed_area_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//지역값 가져 오기
				Toast.makeText(getActivity(), R.string.login_wait, Toast.LENGTH_LONG).show();
				// Asks the server for the user's country and coordinates; the fields below are
				// what OK validates and what signup and updateProfile send.
				m_app.getWeb().getUserArea(getActivity(), new Net.OnResponseListener() {

					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.getUserArea w_result = (Net.getUserArea) p_result;


						proed_area1_txt = w_result.countryCode; //국가
						proed_area2_txt = w_result.latitude; //위도
						proed_area3_txt = w_result.longitude;//경도

						//화면에 보이는 수집된 값 뿌려주기
						proed_area1.setVisibility(View.VISIBLE);
						proed_area1.setText(proed_area1_txt);
						proed_area2.setText(proed_area2_txt);
						proed_area3.setText(proed_area3_txt);


						Toast.makeText(getActivity(), R.string.login_get_comple, Toast.LENGTH_LONG).show();

					}

					@Override
					public void onFailure(int p_ErrCode, String p_strErrorMsg) {
						// The server's error message is treated as a string resource name and
						// shown in its localised form.
						int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getActivity().getPackageName());
						Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();

					}
				});


			}
		});

		//추천인
		if (profileAction == MainActivity.PROFILE_SIGNUP) {
			// In sign-up the user may type a recommender id; the button that generates this user's
			// own code stays hidden.
			proed_recomender_btn.setVisibility(View.GONE);
			proed_recomender_id.setVisibility(View.VISIBLE);
			proed_recomender_text.setVisibility(View.VISIBLE);
			proed_recomender_id_see.setVisibility(View.GONE);

		}else  {

			try {
				// When nothing is stored under this key, getString returns null, the equals call
				// throws, and the catch below stores "2", so the next visit takes the else branch
				// and shows the generate button.
				String key=mPreferences.getString("proed_recomender_btn",null);
				if(!key.equals("2")){
					String value="2";
					editor.putString("key",value);
					editor.commit();
					proed_recomender_btn.setVisibility(View.GONE);
					proed_recomender_id_see.setVisibility(View.VISIBLE);
					proed_recomender_id_see.setText(mPreferences.getString("proed_recomender_btn",null));
				}else{
					proed_recomender_btn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Reached on the first visit in edit mode; storing "2" here makes the next visit
				// show the generate button.
				String value="2";
				editor.putString("proed_recomender_btn",value);
				editor.commit();
			}
		}

		ll_btn_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (profileAction == MainActivity.PROFILE_SIGNUP) {
					ll_btn_male.setBackgroundResource(R.drawable.proed_sexm_off);
					tv_btn_male.setTextColor(Color.parseColor("#798086"));
					ll_btn_female.setBackgroundResource(R.drawable.proed_sexf_on);
					tv_btn_female.setTextColor(Color.WHITE);
					m_ImgCheckM.setVisibility(View.GONE);
					m_ImgCheckF.setVisibility(View.VISIBLE);
					userSex = 1;
					arrCallHeart.clear();
					callheartcheck();
					func_SmsCheck();
					imgUserFace.setImageResource(R.drawable.user_face_f);
				}

			}
		});

		// Validates nickname, motto and, in sign-up, location, works out the recommender id, then
		// starts the upload or save chain.
		img_btn_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//닉네임 제한
				String strNickName = Util.getStringCheck( etNickName.getText().toString() , 0);
				// The checked nickname is written back, so the user sees the text that is actually
				// sent.
				etNickName.setText(strNickName);

				// Accepts 2 to 10 characters after the check; a 1-character or 11-character name
				// stops here with a toast and nothing is sent.
				if (strNickName == null || strNickName.length() < 2) {
					Toast.makeText(getActivity(), getString(R.string.profile_edit_no_nickname), Toast.LENGTH_LONG).show();
					return;
				}
				if (strNickName.length() > 10) {
					Toast.makeText(getActivity(), getString(R.string.profile_edit_over_nickname), Toast.LENGTH_LONG).show();
					return;
				}

				//모토 제한
				String strMotto = Util.getStringCheck( etMotto.getText().toString() , 1);

				if (strMotto == null || strMotto.length() < 1) {
					// An empty motto after the check is replaced by this default rather than
					// rejected.
					strMotto = "Let's video chat!";
				}
				etMotto.setText(strMotto);

				if (profileAction == MainActivity.PROFILE_SIGNUP) {
					// Sign-up needs both coordinates from the location button; the text views
					// filled from the stored profile do not count.
					if (proed_area2_txt == null || proed_area2_txt.isEmpty()) {
						Toast.makeText(getActivity(), getString(R.string.profile_edit_auto_postion_btn), Toast.LENGTH_LONG).show();
						return;
					}

					if (proed_area3_txt == null || proed_area3_txt.isEmpty()) {
						Toast.makeText(getActivity(), getString(R.string.profile_edit_auto_postion_btn), Toast.LENGTH_LONG).show();
						return;
					}

				}

				//추천인아이디 체크
				recomender=0;
				// A code longer than five characters loses two characters at each end: "3712305"
				// becomes "123". Five or fewer is parsed whole, and text that is not a number
				// makes parseInt throw.
				if (proed_recomender_id.getText().length() > 0) {

					String recomender_id=proed_recomender_id.getText().toString();

					if (proed_recomender_id.getText().length()>5) {//앞뒤 두 자리를 떼어낸 값
						recomender = Integer.parseInt(recomender_id.substring(2, recomender_id.length() - 2).toString());
					}else{
						recomender = Integer.parseInt(recomender_id);
					}
				}

				// Runs the upload if a new photo was cropped, then signup or updateProfile
				// depending on the mode.
				uploadImgae(strNickName, strMotto);

			}
		});

		imgUserFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The choice dialog reports back through the OnDialogPicChoiceListener methods of
				// this fragment.
				m_PicChoiceDialogFragment.show(getFragmentManager());
			}
		});
		//sms
		m_btn_Sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an unverified user, Confirm 0, is sent to SMS verification; once verified
				// the tap does nothing.
				if (m_app.getMe().Confirm == 0) {


					Intent intent = new Intent(getActivity(), SmsCheckActivity.class);
					startActivity(intent);
				}
			}
		});



		//추천인 코드 생성 후 표시 및 저장
		proed_recomender_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The pattern "mmdd" gives minutes then day of month, so at minute 37 on day 05
				// with UserId 123 the code is "37" + "123" + "05", the form the OK handler strips
				// back to 123.
				long now = System.currentTimeMillis();
				SimpleDateFormat  sdf = new SimpleDateFormat("mmdd");
				String strTime  = sdf.format(new Date(now) );
				Log.d("시간",strTime);
				proed_recomender_btn.setVisibility(View.GONE);
				proed_recomender_id_see.setVisibility(View.VISIBLE);
				proed_recomender_id_see.setText(strTime.substring(0,2)+m_app.getMe().UserId+strTime.substring(2,4));

				// Stored so later visits show this code instead of the generate button.
				editor.putString("proed_recomender_btn",proed_recomender_id_see.getText().toString());//쉐어에 저장
				editor.commit();



			}
		});
	}


	/**
	 * Changes only the button styling in sign-up mode; unlike the click listeners it leaves
	 * userSex, the call-heart list and the face placeholder as they are.
	 */
	public void choiceSex(View v) {


		if (profileAction == MainActivity.PROFILE_SIGNUP) {
			switch (v.getId()) {
				case R.id.proed_ll_male_btn:
					ll_btn_male.setBackgroundResource(R.drawable.proed_sexm_on);
					tv_btn_male.setTextColor(Color.WHITE);
					ll_btn_female.setBackgroundResource(R.drawable.proed_sexf_off);
					tv_btn_female.setTextColor(Color.parseColor("#798086"));
					m_ImgCheckM.setVisibility(View.VISIBLE);
					m_ImgCheckF.setVisibility(View.GONE);
					break;
				case R.id.proed_ll_female_btn:
					ll_btn_male.setBackgroundResource(R.drawable.proed_sexm_off);
					tv_btn_male.setTextColor(Color.parseColor("#798086"));
					ll_btn_female.setBackgroundResource(R.drawable.proed_sexf_on);
					tv_btn_female.setTextColor(Color.WHITE);
					m_ImgCheckM.setVisibility(View.GONE);
					m_ImgCheckF.setVisibility(View.VISIBLE);


					break;
				default:
					break;
			}
		}
	}


	/**
	 * Fills the age spinner with birth years; in sign-up it lists every year from the youngest
	 * allowed down to 1900, otherwise only the stored value.
	 */
	public void spnSetting() {
		// Age Spinner
		ArrayList<String> arrAge = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		String flagcode = Util.getFlagCode(getActivity());
		//한국일때와 다를때가 다르다.
		if ("kr".equals(flagcode)) {
			// The youngest allowed birth year is 19 years back for the "kr" flag code and 17 years
			// back for any other.
			thisYear = thisYear - 19;
		} else {
			thisYear = thisYear - 17;

		}

		if (profileAction == MainActivity.PROFILE_SIGNUP) {
			for (int i = thisYear; i >= 1900; i--) {
				arrAge.add(Integer.toString(i));
			}
		} else //나의 나이를 받아옴
		{
			arrAge.add(Integer.toString(m_app.getMe().Age));
		}


		ArrayAdapter<String> arrAdpAge = new ArrayAdapter<String>(m_mainActivity, R.layout.spinner_main_item, arrAge);
		arrAdpAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_Age.setAdapter(arrAdpAge);

		if (profileAction == MainActivity.PROFILE_SIGNUP) {
			// Index 7 is seven years before the youngest allowed year, so the default birth year
			// is 26 years back for "kr" and 24 otherwise.
			sp_Age.setSelection(7);
		} else {
			sp_Age.setSelection(0);
		}


		// Job Spinner
		ArrayList<String> arrJob = new ArrayList<String>();
		arrJob.add(getString(R.string.job_actor));
		arrJob.add(getString(R.string.job_artist));
		arrJob.add(getString(R.string.job_architect));
		arrJob.add(getString(R.string.job_baby_sitter));
		arrJob.add(getString(R.string.job_businessman));
		arrJob.add(getString(R.string.job_butcher));
		arrJob.add(getString(R.string.job_carpenter));
		arrJob.add(getString(R.string.job_cashier));
		arrJob.add(getString(R.string.job_chef));
		arrJob.add(getString(R.string.job_programmer));
		arrJob.add(getString(R.string.job_dentist));
		arrJob.add(getString(R.string.job_director));
		arrJob.add(getString(R.string.job_doctor));
		arrJob.add(getString(R.string.job_driver));
		arrJob.add(getString(R.string.job_engineer));
		arrJob.add(getString(R.string.job_florist));
		arrJob.add(getString(R.string.job_freelancer));
		arrJob.add(getString(R.string.job_gardener));
		arrJob.add(getString(R.string.job_designer));
		arrJob.add(getString(R.string.job_hairdresser));
		arrJob.add(getString(R.string.job_homemaker));
		arrJob.add(getString(R.string.job_interpreter));
		arrJob.add(getString(R.string.job_journalists));
		arrJob.add(getString(R.string.job_lawyer));
		arrJob.add(getString(R.string.job_makeup));
		arrJob.add(getString(R.string.job_model));
		arrJob.add(getString(R.string.job_musician));
		arrJob.add(getString(R.string.job_nurse));
		arrJob.add(getString(R.string.job_office));
		arrJob.add(getString(R.string.job_photographer));
		arrJob.add(getString(R.string.job_physicist));
		arrJob.add(getString(R.string.job_police));
		arrJob.add(getString(R.string.job_politician));
		arrJob.add(getString(R.string.job_producer));
		arrJob.add(getString(R.string.job_professor));
		arrJob.add(getString(R.string.job_reporter));
		arrJob.add(getString(R.string.job_salesman));
		arrJob.add(getString(R.string.job_secretary));
		arrJob.add(getString(R.string.job_serviceman));
		arrJob.add(getString(R.string.job_singer));
		arrJob.add(getString(R.string.job_student));
		arrJob.add(getString(R.string.job_teacher));
		arrJob.add(getString(R.string.job_unemployed));
		arrJob.add(getString(R.string.job_veterinarian));
		arrJob.add(getString(R.string.job_writer));



	}



	/**
	 * Fetches the call-heart choices for userSex and fills the spinner, selecting the stored value
	 * in edit mode; on failure it falls back to a fixed list.
	 */
	public void callheartcheck() {
		m_app.getWeb().getCallHeartList(getActivity(), userSex, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.CallHeartList w_result = (Net.CallHeartList) p_result;

				// Appends to the shared list without clearing it; the sex listeners clear it
				// before calling here.
				for (int i = 0; i < w_result.CallHeartlist.size(); i++) {
					arrCallHeart.add(w_result.CallHeartlist.get(i));
				}


				ArrayAdapter<String> arrAdpCallHeart = new ArrayAdapter<String>(m_mainActivity, R.layout.spinner_main_item, arrCallHeart);
				arrAdpCallHeart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_CallHeart.setAdapter(arrAdpCallHeart);


				// In edit mode the first entry whose text equals the stored CallHeart is selected
				// and the loop stops; until a match, selection is reset to 0, so no match leaves
				// the first entry selected.
				for (int i = 0; i < w_result.CallHeartlist.size(); i++) {
					if (profileAction == MainActivity.PROFILE_SIGNUP) {
						sp_CallHeart.setSelection(0);

					} else {
						if (String.valueOf(m_app.getMe().CallHeart).equals(String.valueOf(w_result.CallHeartlist.get(i)))) {

							sp_CallHeart.setSelection(i);

							break;

						} else {

							sp_CallHeart.setSelection(0);
						}
					}

				}
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				// Fallback list: 10, 15 and 20 for female, with 0 added in front for male; signup
				// and updateProfile parse the chosen entry as an int.
				if (userSex == 1) {
					arrCallHeart.add(Integer.toString(10));
					arrCallHeart.add(Integer.toString(15));
					arrCallHeart.add(Integer.toString(20));
				} else {
					arrCallHeart.add(Integer.toString(0));
					arrCallHeart.add(Integer.toString(10));
					arrCallHeart.add(Integer.toString(15));
					arrCallHeart.add(Integer.toString(20));
				}
				ArrayAdapter<String> arrAdpCallHeart = new ArrayAdapter<String>(m_mainActivity, R.layout.spinner_main_item, arrCallHeart);
				arrAdpCallHeart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_CallHeart.setAdapter(arrAdpCallHeart);
				if (profileAction == MainActivity.PROFILE_SIGNUP) {
					sp_CallHeart.setSelection(0);
				} else {

					// Maps the stored value to its index in the fallback list above, e.g. 15 is
					// index 1 for female and index 2 for male because of the leading 0.
					if (userSex == 1) {
						if (m_app.getMe().CallHeart == 10) {
							sp_CallHeart.setSelection(0);

						} else if (m_app.getMe().CallHeart == 15) {
							sp_CallHeart.setSelection(1);

						} else if (m_app.getMe().CallHeart == 20) {
							sp_CallHeart.setSelection(2);
						}
					} else {
						if (m_app.getMe().CallHeart == 10) {
							sp_CallHeart.setSelection(1);

						} else if (m_app.getMe().CallHeart == 15) {
							sp_CallHeart.setSelection(2);

						} else if (m_app.getMe().CallHeart == 20) {
							sp_CallHeart.setSelection(3);
						} else {
							sp_CallHeart.setSelection(0);
						}
					}

				}
			}
		});
	}

	/**
	 * Fetches the rewards for SMS verification and shows the coin reward to female users and the
	 * heart reward to others.
	 */
	private void func_ConfirmPoint() {
		m_app.getWeb().getConfirmPoint(getActivity(), new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.HeartCoinResult w_result = (Net.HeartCoinResult) p_result;
				m_ConfirmHeart = w_result.Heart;
				m_ConfirmCoin = w_result.Coin;


				if (userSex == 1) {
					m_txt_SmsInfo.setText(String.format(getString(R.string.profile_edit_sms_info_f), m_ConfirmCoin));
				} else {
					m_txt_SmsInfo.setText(String.format(getString(R.string.profile_edit_sms_info_m), m_ConfirmHeart));
				}
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", getActivity().getPackageName());
				Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Styles the SMS button by verification state and rewrites the reward text with the current
	 * sex and the rewards known so far.
	 */
	private void func_SmsCheck() {


		// Confirm 0 means not verified: the button is styled as actionable with the start text;
		// otherwise it shows the completed text.
		if (m_app.getMe().Confirm == 0) {
			m_btn_Sms.setBackgroundResource(R.drawable.login_btn_b);
			m_txt_Sms.setTextColor(Color.parseColor("#ffffff"));
			m_txt_Sms.setText(getText(R.string.profile_edit_sms_start));
		} else {
			m_btn_Sms.setBackgroundResource(R.drawable.login_btn_g);
			m_txt_Sms.setTextColor(Color.parseColor("#6b6b6b"));
			m_txt_Sms.setText(getText(R.string.profile_edit_sms_success));
		}


		if (userSex == 1) {
			m_txt_SmsInfo.setText(String.format(getString(R.string.profile_edit_sms_info_f), m_ConfirmCoin));
		} else {
			m_txt_SmsInfo.setText(String.format(getString(R.string.profile_edit_sms_info_m), m_ConfirmHeart));
		}
	}

	//최초실행시 회원가입하고 프로필 설정 핸들러
	private void signup(String strNickName, String strMotto, String strUserImage) {

		// Sends the whole sign-up form; age and call-heart come from the spinners' selected text,
		// so both spinners must hold numeric entries when OK is tapped.
		m_app.getWeb().signup(getActivity(), m_app.getMe().UserId, Util.getDeviceId(getActivity()), m_app.getGcmToken(), Util.getPhoneNumber(getActivity()), strNickName, userSex, Integer.parseInt(sp_Age.getSelectedItem().toString()), " ", strUserImage, Util.getFlagCode(getActivity()), strMotto, Integer.parseInt(sp_CallHeart.getSelectedItem().toString()), m_app.getReferrerClass(), m_app.getReferrerId(), m_app.getReferrerCode(), proed_area1_txt, proed_area2_txt, proed_area3_txt, recomender, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.LoginResult w_result = (Net.LoginResult) p_result;
				// The server's answer replaces the local profile fields, except the location,
				// which keeps the values gathered on this screen.
				m_app.getMe().UserId = w_result.UserId;
				m_app.getMe().ImageUrl = w_result.ImageURL;
				m_app.getMe().Heart = w_result.Heart;
				m_app.getMe().Coin = w_result.Coin;
				m_app.getMe().NickName = w_result.NickName;
				m_app.getMe().Sex = w_result.Sex;
				m_app.getMe().Age = w_result.Age;
				m_app.getMe().CallHeart = w_result.CallHeart;
				m_app.getMe().Local = w_result.Local;
				m_app.getMe().FlagCode = w_result.FlagCode;
				m_app.getMe().Motto = w_result.Motto;
				m_app.getMe().Job = w_result.Job;
				m_app.getMe().VideoState = w_result.VideoState;
				m_app.getMe().VipLevel = w_result.VipLevel;
				m_app.getMe().VipLevelDate = w_result.VipLevelDate;
				m_app.getMe().Confirm = w_result.Confirm;
				m_app.getMe().Local1 = proed_area1_txt;
				m_app.getMe().Latitude = proed_area2_txt;
				m_app.getMe().Longitude = proed_area3_txt;
				m_app.getMe().ChatStatus = 0;

				m_app.getMe().NewUser = true;
				m_app.getMe().SignupType = w_result.SignupType;


				// The profile is saved before the XMPP service is started and the main screen is
				// shown.
				m_app.getMe().save(getActivity());
				// Starts the XMPP service only if the endpoint is not already connected.
				if (!m_app.getXmppEndPoint().isConnected())
					m_app.startService(new Intent(m_app, XmppEndPointService.class));

				if (m_app.getMe().ImageUrl == null || " ".equals(m_app.getMe().ImageUrl) || m_app.getMe().ImageUrl.isEmpty()) {
					if (m_app.getMe().Sex == 1) {
						m_mainActivity.imgUserImage.setDefaultImageResId(R.drawable.user_face_f);
					} else {
						m_mainActivity.imgUserImage.setDefaultImageResId(R.drawable.user_face_m);
					}
				}else{
					m_mainActivity.imgUserImage.setImageUrl(m_app.getMe().ImageUrl, m_volleyImageLoader);
				}

				// Leaves sign-up mode in MainActivity, so later profile visits use the edit path,
				// then refreshes its menu and returns to its main screen.
				m_mainActivity.m_profile_action = MainActivity.PROFILE_BASIC;
				m_mainActivity.quickMenuCheck();
				m_mainActivity.FragMain(false);
				m_mainActivity.checkNewUser();
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {

				Log.d("tag", p_ErrCode + " / " + p_strErrorMsg);
				Toast.makeText(getActivity(), p_ErrCode + " / " + p_strErrorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Chains the save after the photo upload: with a cropped photo pending, the server's file URL
	 * is passed on, otherwise the current ImageUrl.
	 */
	private void uploadImgae(final String strNickName, final String strMotto) {
		if (!strFaceImage.isEmpty()) {

			m_app.getWeb().uploadFile(getActivity(), m_app.getMe().UserId, strFaceImage, 1, new Net.OnResponseListener() {
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.UploadFileResult w_result = (Net.UploadFileResult) p_result;

					// img_state is set before either save so updateProfile's success handler knows
					// a new photo was sent.
					if (profileAction == MainActivity.PROFILE_SIGNUP) {
						img_state = 1;

						signup(strNickName, strMotto, w_result.FileUrl);
					} else {
						img_state = 1;

						updateProfile(strNickName, strMotto, w_result.FileUrl);
					}

				}

				@Override
				public void onFailure(int p_ErrCode, String p_strErrorMsg) {
					// On upload failure the preview is hidden and nothing is saved; the error text
					// is looked up as a string resource name.
					int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
					imgUserFaceSample.setVisibility(View.GONE);
					Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
				}
			});
		}else {
			if(profileAction == MainActivity.PROFILE_SIGNUP){
				signup(strNickName, strMotto, m_app.getMe().ImageUrl);
			}else{
				updateProfile(strNickName, strMotto, m_app.getMe().ImageUrl);
			}
		}
		// Cleared as soon as the upload request is issued, so a later OK tap without a new crop
		// reuses the stored URL.
		strFaceImage = "";
	}

	/**
	 * Writes the edits into the shared profile and saves it locally before the request, then sends
	 * them with setUserInfo and applies the server's heart count on success.
	 */
	private void updateProfile(String strNickName, String strMotto, String imgUrl) {

		m_app.getMe().NickName = strNickName;

		m_app.getMe().Sex = userSex;
		m_app.getMe().Age = Integer.parseInt(sp_Age.getSelectedItem().toString());
		m_app.getMe().ImageUrl = imgUrl;
		m_app.getMe().Motto = strMotto;
		m_app.getMe().CallHeart = Integer.parseInt(sp_CallHeart.getSelectedItem().toString());

		m_app.getMe().Local1 = proed_area1_txt;
		m_app.getMe().Latitude = proed_area2_txt;
		m_app.getMe().Longitude = proed_area3_txt;

		// Saved before the server call, so the local profile keeps the edits even if setUserInfo
		// fails.
		m_app.getMe().save(getActivity());

		m_app.getWeb().setUserInfo(getActivity(), m_app.getMe(), proed_area1_txt, proed_area2_txt, proed_area3_txt, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.SetUserInfoResult w_result = (Net.SetUserInfoResult) p_result;
				m_app.getMe().Heart = w_result.Heart;
				m_app.getMe().save(getActivity());

				if (m_app.getMe().ImageUrl == null || " ".equals(m_app.getMe().ImageUrl) || m_app.getMe().ImageUrl.isEmpty()) {
					if (m_app.getMe().Sex == 1) {
						m_mainActivity.imgUserImage.setDefaultImageResId(R.drawable.user_face_f);
					} else {
						m_mainActivity.imgUserImage.setDefaultImageResId(R.drawable.user_face_m);
					}
				} else {
					// After a new photo upload the avatar shows the approval image from the server
					// instead of the uploaded file.
					if (img_state == 1) {
						m_app.getMe().ImageUrl = ApplicationSetting.URL + "/images/img/photo_approval.png";
						m_app.getMe().save(getActivity());
						m_mainActivity.imgUserImage.setImageUrl(m_app.getMe().ImageUrl, m_volleyImageLoader);
					}
				}

				Toast.makeText(getActivity(), getString(R.string.profile_edit_chage_ok), Toast.LENGTH_LONG).show();
				// Leaves the edit screen and refreshes MainActivity's menu only after the server
				// accepted the change.
				m_mainActivity.m_profile_action = MainActivity.PROFILE_BASIC;
				m_mainActivity.quickMenuCheck();

				m_mainActivity.FragMain(false);


			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				Toast.makeText(getActivity(), getString(R.string.profileedit_signup_failed), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onDPC_Galley() {
		// Opens an image picker over MediaStore images; the chosen item comes back as
		// IMAGE_GALLERY.
		Intent mediaScanIntent = new Intent(Intent.ACTION_PICK);

		mediaScanIntent.setType("vnd.android.cursor.dir/image");
		mediaScanIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(mediaScanIntent, IMAGE_GALLERY);
	}

	@Override
	public void onDPC_Camera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The target file is remembered in mCurrentPhotoPath because the camera writes to it and
		// returns no image data.
		mCurrentPhotoPath = createImageFile();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
		startActivityForResult(takePictureIntent, IMAGE_CAMERA_PIC);
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; a cancelled camera, gallery or crop step leaves the
		// current photo state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case IMAGE_CROP:

					// The crop wrote its output back into mCurrentPhotoPath, so that file is now
					// the cropped photo.
					String cropImagePath = mCurrentPhotoPath.getPath();

					// Records the cropped file's path in strFaceImage, which makes the next OK tap
					// upload it.
					setImageInfo(mCurrentPhotoPath);

					Bitmap photo = BitmapFactory.decodeFile(cropImagePath);

					imgUserFaceSample.setImageBitmap(photo);
					imgUserFaceSample.setVisibility(View.VISIBLE);

					break;
				case IMAGE_CAMERA_PIC:
					String photoPath = mCurrentPhotoPath.getPath();

					BitmapFactory.Options options = new BitmapFactory.Options();

					// Decodes at a quarter of each side, e.g. a 4000 x 3000 photo becomes 1000 x
					// 750, to keep the bitmap small.
					options.inSampleSize = 4;

					Bitmap imageBitmap = BitmapFactory.decodeFile(photoPath, options);

					try {
						ExifInterface exif = new ExifInterface(photoPath);
						int exifOrientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						// Reads the orientation tag before the file is overwritten, because the
						// rewritten JPEG is saved already turned.
						int exifDegree = exifOrientationToDegrees(exifOrientation);

						imageBitmap = rotate(imageBitmap, exifDegree);
						// Overwrites the camera file with the turned, downscaled bitmap, which the
						// crop step then reads.
						saveExifFile(imageBitmap, photoPath);

						imageBitmap.recycle();
					} catch (IOException ex) {
						ex.getStackTrace();
					}

					// Runs after the try, so the crop still starts if reading the EXIF data
					// failed.
					cropImage();
					break;
				case IMAGE_GALLERY:
					// Resolves the picked item to a file path through its MediaStore data column.
					Uri getImagePath = data.getData();
					File oriFile = getImageFile(getImagePath);
					// An item with no media row has no file to copy.
					if (oriFile == null) {
						break;
					}
					// The gallery file is copied into a new working file so the crop can write its
					// output there instead of over the original.
					mCurrentPhotoPath = createImageFile();
					File copyFile = new File(mCurrentPhotoPath.getPath());

					createTempFile(copyFile, oriFile);
					cropImage();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds a file URI of the form JPEG_yyyyMMdd_HHmmss.jpg under the public DCIM/Camera folder;
	 * the file itself is not created here, and two calls in the same second give the same name.
	 */
	private Uri createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + ".jpg";
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		Uri uri = Uri.fromFile(new File(storageDir, imageFileName));
		return uri;
	}

	/**
	 * Maps only the three pure rotation tags to degrees; normal, flipped and unknown values give
	 * 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Returns a rotated copy around the bitmap's centre and recycles the input, so callers must
	 * use only the returned bitmap; with 0 degrees, a null bitmap or an OutOfMemoryError the input
	 * comes back unchanged.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
		Bitmap retBitmap = bitmap;
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can return the same object, which must then not be recycled.
				if (bitmap != converted) {
					retBitmap = converted;
					bitmap.recycle();
				}
			} catch (OutOfMemoryError ex) {

			}
		}
		return retBitmap;
	}

	/**
	 * Writes the bitmap to savePath as a JPEG at quality 100, replacing any existing file; errors
	 * are reported by toast only.
	 */
	public void saveExifFile(Bitmap imageBitmap, String savePath) {
		FileOutputStream fos = null;
		try {
			File saveFile = new File(savePath);
			// 이름을 변수로 받는 FileOutputStream 클래스를 생성 (버퍼과 예외처리)
			fos = new FileOutputStream(saveFile);
			// Bitmap 클래스의 compress (압축) 함수를 이용하여 압축 수행
			// 비트맵 형식 선정 (CompressFormat), 압축 퀄리티 선정 (0~100), 파일 출력 스트림 지정
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			Toast.makeText(getActivity(), "FileNotFoundException", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getActivity(), "IOException", Toast.LENGTH_LONG).show();
		} finally {
			// Close errors are ignored so they cannot replace the toast already shown.
			if (fos != null) try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Looks up the file path stored in the MediaStore data column for a content URI; a null URI
	 * queries all external images, newest first, and takes the first row.
	 */
	public File getImageFile(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		if (uri == null) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = getContext().getContentResolver().query(uri, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// No cursor or no rows yields null, which the gallery branch uses to skip the copy and
		// crop.
		if (mCursor == null || mCursor.getCount() < 1) {
			if (mCursor != null) {
				mCursor.close();
			}
			return null; // no cursor or no record
		}
		int idxColumn = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		mCursor.moveToFirst(); // 가장 앞에것이 가장 최신것
		String path = mCursor.getString(idxColumn);

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

		// The returned File holds the path as stored; the file is not checked for existence.
		return new File(path);
	}

	/**
	 * Copies oriFile into copyFile in 4 KB chunks and returns false if either file cannot be
	 * opened or an I/O error occurs.
	 */
	public boolean createTempFile(File copyFile, File oriFile) {

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			inputStream = new FileInputStream(oriFile);
			outputStream = new FileOutputStream(copyFile);
			byte[] buffer = new byte[4 * 1024];
			int read;
			// read returns -1 at end of file, which ends the loop.
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}
			inputStream.close();
			outputStream.close();

			return true;

		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts the system crop activity on the working file, with the same URI as output, so the
	 * cropped image replaces the working file.
	 */
	private void cropImage() {
		Intent cropPictureIntent = new Intent("com.android.camera.action.CROP");

		cropPictureIntent.setDataAndType(mCurrentPhotoPath, "image/*");
		cropPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
		cropPictureIntent.putExtra("aspectX", 1);
		cropPictureIntent.putExtra("aspectY", 1);
		// Requests a square 1:1 crop scaled to 256 x 256 pixels.
		cropPictureIntent.putExtra("outputX", 256);
		cropPictureIntent.putExtra("outputY", 256);
		startActivityForResult(cropPictureIntent, IMAGE_CROP);
	}

	/**
	 * Stores the image path as the pending upload, but only after ExifInterface opened the file;
	 * on IOException strFaceImage keeps its previous value.
	 */
	private void setImageInfo(Uri getIamgePath) {
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(getIamgePath.getPath());

			strFaceImage = "" + getIamgePath.getPath();

			String imageSize = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + " x " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			File file = new File(mCurrentPhotoPath.getPath());
			String fileSize = String.valueOf(file.length()) + " Bytes";
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
