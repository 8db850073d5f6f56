/*
 * Runs the login dialog. It rebuilds the form from the fragment arguments, checks the fields when
 * Login is pressed, stores them with SecurePreferences and sends them as URL query parameters
 * through NetworkTools. The entered values live in static fields, so the static contractsReceived
 * and showLoginAgain, which get only a Context, can still read them when a reply is handled.
 * showLoginAgain starts MainActivity with those values and a message under the same PARAM_ keys
 * that onCreateDialog reads from its arguments. isActivationMode switches the dialog between the
 * full form and a single activation-code field.
 */
package ir.teldelin.bimepasargad.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.service.DateService;
import ir.teldelin.bimepasargad.util.NetworkTools;
import ir.teldelin.bimepasargad.util.NoNetworkException;
import ir.teldelin.bimepasargad.util.SecurePreferences;
import ir.teldelin.bimepasargad.util.Utils;

import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserLoginDialogFragment extends DialogFragment {

    /**
     * These keys are shared by the argument reads in onCreateDialog and the extras written in
     * showLoginAgain, so both sides must use the same names.
     */
    public static final String PARAM_ERROR_MESSAGE = "errorMessage";
    public static final String PARAM_NATIONAL_CODE = "nationalCode";
    public static final String PARAM_CONTRACT_CODE = "contractCode";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_SERIAL = "serial";
    public static final String PARAM_BIRTH_YEAR = "birthYear";
    public static final String PARAM_IS_ACTIVATION_MODE = "IS_ACTIVATION_MODE";

    /**
     * REGISTER_KEY is set to REGISTER_OK once a reply contains neither serviceMessage nor
     * BPP_RESPONSE. The REGISTER_* keys below hold the last submitted fields.
     */
    public static final String REGISTER_KEY = "REGISTER_KEY";
    public static final String REGISTER_OK = "REGISTER_OK";

    public static final String REGISTER_NATIONAL_CODE = "REGISTER_NATIONAL_CODE";
    public static final String REGISTER_CONTRACT_CODE = "REGISTER_CONTRACT_CODE";
    public static final String REGISTER_PHONE = "REGISTER_PHONE";
    public static final String REGISTER_SERIAL = "REGISTER_SERIAL";
    public static final String REGISTER_BIRTH_YEAR = "REGISTER_BIRTH_YEAR";
    public static final String REGISTER_ACTIVATION_CODE = "REGISTER_ACTIVATION_CODE";

    /**
     * These fields are static so the static reply handlers can read them. onCreateDialog
     * overwrites them from the arguments, and each Login press overwrites them again one field at
     * a time. A failed check therefore leaves the fields read before it already updated.
     */
    private static String nationalCode;
    private static String contractCode;
    private static String phone;
    private static String serialNo;
    private static String birthYear;
    /**
     * Read from the arguments, and set to true by contractsReceived on SUCCESS_SMS, so the next
     * showLoginAgain passes activation mode on.
     */
    private static boolean isActivationMode;
    private static String activationCodeStr;
    private TextView errorMessageView;
    private Button login;
    private LinearLayout formItems;
    private EditText activationCode;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
        // The adapters are installed before the saved values are applied, because the birthYear
        // and p5 selections below look up their text in these adapters.
        correctSpinnerFormat(dialogLayout, R.id.p5, prepareYears());
        correctSpinnerFormat(dialogLayout, R.id.birthYear, prepareBirthYears());

        // Missing arguments fall back to empty strings, so a first launch shows an empty form and
        // hides the error view.
        String errorMessage = args.getString(PARAM_ERROR_MESSAGE, "");
        nationalCode = args.getString(PARAM_NATIONAL_CODE, "");
        contractCode = args.getString(PARAM_CONTRACT_CODE, "");
        phone = args.getString(PARAM_PHONE, "");
        serialNo = args.getString(PARAM_SERIAL, "");
        birthYear = args.getString(PARAM_BIRTH_YEAR, "");
        isActivationMode = args.getBoolean(PARAM_IS_ACTIVATION_MODE, false);

        errorMessageView = dialogLayout.findViewById(R.id.error_message);
        formItems = dialogLayout.findViewById(R.id.formItems);
        activationCode = dialogLayout.findViewById(R.id.activationCode);

        if (errorMessage.isEmpty()) {
            errorMessageView.setVisibility(View.GONE);
        } else {
            showError(errorMessage);
        }

        if (!Utils.isEmpty(nationalCode))
            ((EditText) dialogLayout.findViewById(R.id.nationalCode)).setText(nationalCode);

        if (!Utils.isEmpty(phone))
            ((EditText) dialogLayout.findViewById(R.id.phone)).setText(phone);

        if (!Utils.isEmpty(serialNo))
            ((EditText) dialogLayout.findViewById(R.id.serialNo)).setText(serialNo);

        if (!Utils.isEmpty(birthYear)) {
            Spinner birthYearSpinner = dialogLayout.findViewById(R.id.birthYear);
            // getPosition finds the saved text among the birth-year items. For example, a saved
            // "1370" selects that entry.
            birthYearSpinner.setSelection(((ArrayAdapter) birthYearSpinner.getAdapter()).getPosition(birthYear));

        }

        // The stored code has the slash-separated form built on Login. Index 0, the fixed p1, is
        // skipped, and indexes 1 to 5 refill the fields. For example, "48/30001/0/0/95/123" gives
        // p2 30001, p3 0, p4 0, p5 95 and p6 123. Each part has its own try, so a code with fewer
        // parts still fills the fields it has.
        if (!Utils.isEmpty(contractCode)) {
            String[] split = contractCode.split("/");
            try {
                ((EditText) dialogLayout.findViewById(R.id.p2)).setText(split[1]);
            } catch (Exception ignored) {
            }

            try {
                ((EditText) dialogLayout.findViewById(R.id.p3)).setText(split[2]);
            } catch (Exception ignored) {
            }

            try {
                ((EditText) dialogLayout.findViewById(R.id.p4)).setText(split[3]);
            } catch (Exception ignored) {
            }

            try {
                ((EditText) dialogLayout.findViewById(R.id.p6)).setText(split[5]);
            } catch (Exception ignored) {
            }


            Spinner p5 = dialogLayout.findViewById(R.id.p5);
            try {
                p5.setSelection(((ArrayAdapter) p5.getAdapter()).getPosition(split[4]));
            } catch (Exception ignored) {
            }

        }

        // Activation mode hides the form and shows only the code field. Otherwise the code field
        // is hidden and cleared, so Login reads an empty activation code.
        if (isActivationMode) {
            activationCode.setVisibility(View.VISIBLE);
            formItems.setVisibility(View.GONE);
        } else {
            activationCode.setVisibility(View.GONE);
            activationCode.setText("");
            formItems.setVisibility(View.VISIBLE);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        login = dialogLayout.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order and stop at the first failure, showing its message.
                nationalCode = setValue(((EditText) dialogLayout.findViewById(R.id.nationalCode)).getText().toString(), "");

                if (Utils.isEmpty(nationalCode)) {
                    showError("لطفا کد ملی را وارد نمایید");
                    return;
                }

                // The code field is read in both modes but required only in activation mode. In
                // form mode it was cleared in onCreateDialog, so an empty string is sent.
                activationCodeStr = setValue(((EditText) dialogLayout.findViewById(R.id.activationCode)).getText().toString(), "");

                if (isActivationMode && Utils.isEmpty(activationCodeStr)) {
                    showError("لطفا کد فعالسازی را وارد نمایید");
                    return;
                }

                // In activation mode the form is hidden but must still pass these checks, so it
                // depends on the values refilled from the arguments.
                phone = setValue(((EditText) dialogLayout.findViewById(R.id.phone)).getText().toString(), "");

                if (Utils.isEmpty(phone)) {
                    showError("لطفا شماره موبایل را وارد نمایید");
                    return;
                } else if (!(phone.length() == 11 && phone.startsWith("09"))) {
                    showError("لطفا شماره موبایل را به صورت 09xxxxxxxxx وارد نمایید");
                    return;
                }

                serialNo = setValue(((EditText) dialogLayout.findViewById(R.id.serialNo)).getText().toString(), "");

                if (Utils.isEmpty(serialNo)) {
                    showError("لطفا سریال شناسنامه را وارد نمایید");
                    return;
                }

                birthYear = setValue(((Spinner) dialogLayout.findViewById(R.id.birthYear)).getSelectedItem().toString(), "");

                // The contract code is built from a fixed first part and five inputs. An empty p2,
                // p3 or p4 falls back to 30001, 0 or 0, while an empty p6 is rejected.
                String p1 = "48";
                String p2 = setValue(((EditText) dialogLayout.findViewById(R.id.p2)).getText().toString(), "30001");
                String p3 = setValue(((EditText) dialogLayout.findViewById(R.id.p3)).getText().toString(), "0");
                String p4 = setValue(((EditText) dialogLayout.findViewById(R.id.p4)).getText().toString(), "0");
                String p5 = setValue(((Spinner) dialogLayout.findViewById(R.id.p5)).getSelectedItem().toString(), "");
                String p6 = setValue(((EditText) dialogLayout.findViewById(R.id.p6)).getText().toString(), "");
                if (Utils.isEmpty(p6)) {
                    showError("لطفا شماره بیمه نامه را وارد نمایید");
                    return;
                }


                // With p2 empty, p3 5, p4 empty, p5 95 and p6 123, this gives 48/30001/5/0/95/123.
                // onCreateDialog splits this form back into the fields.
                contractCode = p1 + "/" + p2 + "/" + p3 + "/" + p4 + "/" + p5 + "/" + p6;

                // All fields are saved before the request is attempted, so they are stored even
                // when sending fails.
                SecurePreferences.put(getContext(), REGISTER_NATIONAL_CODE, nationalCode);
                SecurePreferences.put(getContext(), REGISTER_CONTRACT_CODE, contractCode);
                SecurePreferences.put(getContext(), REGISTER_PHONE, phone);
                SecurePreferences.put(getContext(), REGISTER_SERIAL, serialNo);
                SecurePreferences.put(getContext(), REGISTER_BIRTH_YEAR, birthYear);
                SecurePreferences.put(getContext(), REGISTER_ACTIVATION_CODE, activationCodeStr);

                try {
                    // Each value is URL-encoded as UTF-8, so the slashes in the contract code and
                    // any non-ASCII input travel safely as query parameters.
                    String url = "https://api.example:8008/m.jsp?service=login" +
                            "&nationalCode=" + URLEncoder.encode(nationalCode, "UTF-8") +
                            "&contractCode=" + URLEncoder.encode(contractCode, "UTF-8") +
                            "&phone=" + URLEncoder.encode(phone, "UTF-8") +
                            "&serial=" + URLEncoder.encode(serialNo, "UTF-8") +
                            "&birthYear=" + URLEncoder.encode(birthYear, "UTF-8") +
                            "&ac=" + URLEncoder.encode(activationCodeStr, "UTF-8");

                    // A NoNetworkException sends the user back through showLoginAgain with the
                    // network_error text. Any other exception is only logged, and the dialog stays
                    // as it is.
                    NetworkTools.runAgent(url, getActivity(), NetworkTools.SERVICE_LOGIN);
                } catch (NoNetworkException e) {
                    showLoginAgain(getActivity(), getActivity().getString(R.string.network_error));
                } catch (Exception e) {
                    Log.d("shera", "Exception");
                }

            }
        });

        Button cancel = dialogLayout.findViewById(R.id.login_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel moves the user to the home screen with an ACTION_MAIN intent in
                // CATEGORY_HOME rather than dismissing the dialog.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UserLoginDialogFragment.this.startActivity(homeIntent);
            }
        });

        builder.setView(dialogLayout);

        return builder.create();
    }

    /**
     * Shows the message, animates the error view and plays the click sound. It is used both for an
     * error passed in the arguments and for failed field checks.
     */
    private void showError(String error) {
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(error);
        Utils.showMessageAnim(errorMessageView);
        Utils.soundEffect(getContext(), R.raw.click);
    }

    /**
     * Returns defaultValue whenever Utils.isEmpty reports the input empty. Otherwise it returns
     * the text as typed.
     */
    private String setValue(String value, String defaultValue) {
        if (!Utils.isEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    @NonNull
    private List<String> prepareYears() {
        List<String> years = new LinkedList<>();
        // The items count up from 86 to the current getJYear() minus 1300. For example, a
        // getJYear() of 1390 gives the five items 86 to 90. The upper bound is recomputed on each
        // pass.
        for (int i = 86; i <= new DateService(new Date()).getJYear() - 1300; i++) {
            years.add(String.valueOf(i));
        }
        return years;
    }

    @NonNull
    private List<String> prepareBirthYears() {
        List<String> years = new LinkedList<>();
        // Runs from 1300 up to and including getJYear(), so a getJYear() of 1390 gives 91 items.
        for (int i = 1300; i <= new DateService(new Date()).getJYear(); i++) {
            years.add(String.valueOf(i));
        }
        return years;
    }

    private void correctSpinnerFormat(View view, int spinnerId, List<String> arrayItems) {

        Spinner spinner = view.findViewById(spinnerId);
        // The same spinner_item layout serves both the closed spinner and its drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arrayItems);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The checks run in a fixed order, each testing the whole JSON text. Any serviceMessage in the
     * reply is shown first. A reply without BPP_RESPONSE counts as success: it stores REGISTER_OK
     * and opens MainActivity. Otherwise the BPP_RESPONSE of the first object is mapped to a string
     * resource.
     */
    public static void contractsReceived(JSONArray jsonArray, Context context) {
        if (jsonArray != null) {
            try {
                if (jsonArray.toString().contains("serviceMessage")) {
                    showLoginAgain(context, jsonArray.getJSONObject(0).getString("serviceMessage"));
                } else if (!jsonArray.toString().contains("BPP_RESPONSE")) {
                    SecurePreferences.put(context, REGISTER_KEY, REGISTER_OK);
                    context.startActivity(new Intent(context, MainActivity.class));

                } else {
                    String serviceMessage = jsonArray.getJSONObject(0).getString("BPP_RESPONSE");
                    if (serviceMessage.equals("FAIL_ERROR")) {
                        serviceMessage = context.getString(R.string.fail);
                    } else if (serviceMessage.equals("FAIL_IDENTIFY")) {
                        serviceMessage = context.getString(R.string.fail_indentity);
                    } else if (serviceMessage.equals("FAIL_INSURANCE")) {
                        serviceMessage = context.getString(R.string.fail_insurance);
                    } else if (serviceMessage.equals("FAIL_MOBILE")) {
                        serviceMessage = context.getString(R.string.fail_mobile);
                    } else if (serviceMessage.equals("FAIL_ACTIVATION_CODE")) {
                        serviceMessage = context.getString(R.string.fail_activation);
                    } else if (serviceMessage.equals("SUCCESS_SMS")) {
                        serviceMessage = context.getString(R.string.success_sms);
                        isActivationMode = true;
                    }


                    showLoginAgain(context, serviceMessage);
                }
            } catch (JSONException e) {
                showLoginAgain(context, context.getString(R.string.result_failed));
            }
        } else {
            showLoginAgain(context, context.getString(R.string.result_invalid));
        }
    }

    /**
     * Sends the message and the static field values back to MainActivity under the PARAM_ keys.
     * The activation code is not among them, so the user must type it again.
     */
    private static void showLoginAgain(Context context, String errorMessage) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(PARAM_ERROR_MESSAGE, errorMessage);
        intent.putExtra(PARAM_NATIONAL_CODE, nationalCode);
        try {
            intent.putExtra(PARAM_CONTRACT_CODE, contractCode);
        } catch (Exception ignored) {
            intent.putExtra(PARAM_CONTRACT_CODE, "");
        }
        intent.putExtra(PARAM_SERIAL, serialNo);
        intent.putExtra(PARAM_BIRTH_YEAR, birthYear);
        intent.putExtra(PARAM_PHONE, phone);
        intent.putExtra(PARAM_IS_ACTIVATION_MODE, isActivationMode);
        context.startActivity(intent);
    }
}
