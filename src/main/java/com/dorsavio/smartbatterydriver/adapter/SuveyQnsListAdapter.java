/*
 * Builds a survey form in which each row shows one question from a JSON array, in the chosen
 * language. A question is answered by free text when its type is TEXT_50, by a number field when
 * it is NUMBER, or by a spinner of options when it is LIST. Answers are written back into each
 * question's JSONObject under "Answer", so the array keeps them as rows scroll and recycle, and
 * the caller can read them afterwards. Changes in the number field are also reported to the
 * listener. getView first detaches the listeners a recycled row holds, then binds fresh ones to
 * the current question.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.settings.MinMaxFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class SuveyQnsListAdapter extends BaseAdapter {


    /**
     * Each element is a question object; getView reads type, values, defaultValues, suffix and the
     * question text for the language, and writes "Answer" back into the same objects.
     */
    JSONArray questionareListLevel1;
    LayoutInflater inflater;
    Activity activity;
    Context context;
    ViewHolder viewHolder;
    /**
     * Must match one of the five names checked in getView; for any other value the question text
     * stays empty.
     */
    String lang;
    /**
     * This is a one-element array so the anonymous watchers can change it. It holds the last
     * number value reported from any row.
     */
    final String[] finalValue = {""};
    private VendorCheckListAdapterListener listener;

    public SuveyQnsListAdapter(Activity activity, JSONArray questionareListLevel1, Context context, String lang, VendorCheckListAdapterListener listener) {
        super();
        this.context = context;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.questionareListLevel1 = questionareListLevel1;
        this.lang = lang;
        this.listener = listener;
    }

    /**
     * Called from the number field's watcher with the row position, the question object and the
     * new text, only when the text differs from that question's stored Answer.
     */
    public interface VendorCheckListAdapterListener {
        void onAnswerChanged(int pos, JSONObject qstnobj, String answer);

    }

    @Override
    public int getCount() {
        return (this.questionareListLevel1.length());
    }

    @Override
    public Object getItem(int position) {
        return null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * listposition and qndobj are captured by the listeners created below, so each listener writes
     * to the question the row showed when it was bound.
     */
    public View getView(final int listposition, View view, ViewGroup parent) {
        View rowView = view;
        // With no row to reuse, one layout is inflated and holds both the text-answer and non-text
        // parts; the type then decides which part is visible.
        if (view == null) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.adapterfeedbaackview, null);
            viewHolder.qnstext1 = (TextView) rowView.findViewById(R.id.qnstext1);
            viewHolder.qnstext2 = (TextView) rowView.findViewById(R.id.qnstext2);
            viewHolder.suffixlabel = (TextView) rowView.findViewById(R.id.suffixlabel);
            viewHolder.anstext1 = (EditText) rowView.findViewById(R.id.anstext1);
            viewHolder.anstext2 = (EditText) rowView.findViewById(R.id.anstext2);
            viewHolder.spinner1 = (Spinner) rowView.findViewById(R.id.spinner1);
            viewHolder.text50lay = (LinearLayout) rowView.findViewById(R.id.text50lay);
            viewHolder.nontext50lay = (LinearLayout) rowView.findViewById(R.id.nontext50lay);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // A recycled row still holds the listeners bound to its last question (the watchers kept in
        // each field's tag); they are taken off before this question's values are set, and
        // replaced below.
        viewHolder.anstext1.removeTextChangedListener((TextWatcher) viewHolder.anstext1.getTag());
        viewHolder.anstext2.removeTextChangedListener((TextWatcher) viewHolder.anstext2.getTag());
        // Clearing the spinner listener keeps the previous question's listener from being called
        // while this row is rebound.
        viewHolder.spinner1.setOnItemSelectedListener(null);
        try {
            final JSONObject qndobj = questionareListLevel1.getJSONObject(listposition);

            // Keys that are absent leave these as empty strings.
            String type= "",values= "",suffix= "";
            String defaultValues="";
            String question = "";

            if(qndobj.has("type")) {
                type = qndobj.getString("type");
            }
            if(qndobj.has("values")) {
                values = qndobj.getString("values");
            }

            if(qndobj.has("defaultValues")) {
                defaultValues = qndobj.getString("defaultValues");
            }
            if(qndobj.has("suffix")) {
                suffix = qndobj.getString("suffix");
            }

            // The language picks which question key is read; if that key is missing, getString
            // throws, control jumps to the outer catch, and no listeners are attached to the row.
            if (lang.equals("English")) {
                question = qndobj.getString("questionEnglish");

            } else if (lang.equals("Hindi")) {
                question = qndobj.getString("questionHindi");

            } else if (lang.equals("Kanada")) {
                question = qndobj.getString("questionKanada");

            } else if (lang.equals("Malayalam")) {
                question = qndobj.getString("questionMalayalam");

            } else if (lang.equals("Tamil")) {
                question = qndobj.getString("questionTamil");
            }

            // The non-text part is shown by default; only TEXT_50 swaps it for the text part.
            viewHolder.text50lay.setVisibility(View.GONE);
            viewHolder.nontext50lay.setVisibility(View.VISIBLE);

            //text50lay
            if (type.equals("TEXT_50")) {

                viewHolder.text50lay.setVisibility(View.VISIBLE);

                viewHolder.qnstext2.setText(question);
                viewHolder.qnstext2.setVisibility(View.VISIBLE);

                // optString gives "" when there is no Answer yet, so an unanswered question shows
                // an empty field.
                viewHolder.anstext2.setText(qndobj.optString("Answer"));
                viewHolder.anstext2.setCursorVisible(true);
                viewHolder.anstext2.requestFocus();
                viewHolder.anstext2.setVisibility(View.VISIBLE);

                viewHolder.nontext50lay.setVisibility(View.GONE);
            } else {

                //nontext50lay
                if (type.equals("NUMBER")) {
                    viewHolder.qnstext1.setText(question);
                    viewHolder.qnstext1.setVisibility(View.VISIBLE);


                    // The text "null" or an empty default both become an empty default.
                    if (defaultValues == null || defaultValues.equals("") || defaultValues.equals("null")) {
                        defaultValues = "";
                    }

                    try {
                        String valueinEdittext = qndobj.optString("Answer");
                        viewHolder.anstext1.setText(valueinEdittext);

                        // The field shows this question's stored Answer. The default is written to
                        // the field and stored as Answer only when there is none yet.
                        if (valueinEdittext.equals(null) || valueinEdittext.equals("null") || valueinEdittext.equals("")) {
                            viewHolder.anstext1.setText(defaultValues);
                        }

                        if (valueinEdittext.equals(null) || valueinEdittext.equals("null") || valueinEdittext.equals("")) {
                            // Storing the default as Answer before the watcher is attached makes
                            // the later comparison in the watcher treat the default as already
                            // saved.
                            qndobj.put("Answer", defaultValues);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    viewHolder.anstext1.setVisibility(View.VISIBLE);
                    viewHolder.anstext1.setFilters(new InputFilter[]{new MinMaxFilter("0", "99")});
                    viewHolder.anstext1.setCursorVisible(true);
                    viewHolder.anstext1.requestFocus();

                    // The suffix label is shown only for a suffix that is non-empty and not the
                    // text "null".
                    if (suffix != null && !suffix.equals("") && !suffix.equals("null")) {
                        viewHolder.suffixlabel.setVisibility(View.VISIBLE);
                        viewHolder.suffixlabel.setText(suffix);
                    }


                    viewHolder.spinner1.setVisibility(View.GONE);
                } else {

                    //spinner
                    if (type.equals("LIST")) {
                        viewHolder.qnstext1.setText(question);
                        viewHolder.qnstext1.setVisibility(View.VISIBLE);

                        // "/" is tried before ","; for example "Yes/No,Maybe" gives ["Yes",
                        // "No,Maybe"]. A non-empty value with neither separator leaves this null,
                        // so no adapter is set. An empty value or "null" gives a one-element array
                        // holding that text.
                        String[] namesList = null;
                        if (values != null && !values.equals("null") && !values.equals("") && values.length() > 0) {

                            if (values.contains("/")) {
                                namesList = values.split("/");

                            } else if (values.contains(",")) {
                                namesList = values.split(",");
                            }

                        } else {
                            namesList = new String[]{values};
                        }

                        if (namesList != null && namesList.length > 0) {
                            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, namesList);
                            viewHolder.spinner1.setAdapter(stringArrayAdapter);
                            // A row drawn again keeps the option already chosen for this question.
                            viewHolder.spinner1.setSelection(Math.max(0, Arrays.asList(namesList).indexOf(qndobj.optString("Answer"))));
                        }


                        // A LIST row hides the number field and the suffix, so none are left over
                        // from a recycled NUMBER row.
                        viewHolder.anstext1.setVisibility(View.GONE);
                        viewHolder.suffixlabel.setVisibility(View.GONE);
                        viewHolder.spinner1.setVisibility(View.VISIBLE);


                    }
                }
            }


            // Watchers are added only after the fields' text has been set above, so binding a row
            // does not fire them. This one stores every edit of the free text as Answer, turning
            // the text "null" into "", and does not call the listener.
            viewHolder.anstext2.setTag(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable comment) {
                    if (comment != null) {
                        try {
                            String value = comment.toString();
                            Log.d("Adaptor", " viewHolder.anstext2: " + value);
                            if (value.equals(null) || value.equals("null")) {
                                value = "";
                            }
                            qndobj.put("Answer", value);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The watcher is kept in the field's tag so that the next getView for this recycled
            // row can find and remove it.
            viewHolder.anstext2.addTextChangedListener((TextWatcher) viewHolder.anstext2.getTag());
            // The number watcher acts only when the text differs from the stored Answer, so typing
            // the value already saved does nothing.
            viewHolder.anstext1.setTag(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void afterTextChanged(Editable comment) {
                    if (comment != null) {
                        try {
                            String value = comment.toString();
                            Log.d("Adaptor", " viewHolder.anstext1: " + value);
                            if (value.equals(null) || value.equals("null")) {
                                value = "";
                            }
                            if (!qndobj.optString("Answer").equals(value)) {
                                // The listener is called before Answer is updated, so it sees the
                                // old value in the object: with a stored "5" and new text "7", it
                                // gets an object still holding "5" along with the answer "7".
                                finalValue[0] = value;
                                listener.onAnswerChanged(listposition, qndobj, finalValue[0]);
                                // The listener is called for any type, but only a NUMBER question
                                // stores the new text; a missing type key throws and is caught
                                // below.
                                if(qndobj.getString("type").equals("NUMBER")) {
                                    qndobj.put("Answer", value);
                                    // Putting the object back at its own index keeps the array
                                    // entry pointing at the updated question.
                                    questionareListLevel1.put(listposition,qndobj);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            viewHolder.anstext1.addTextChangedListener((TextWatcher) viewHolder.anstext1.getTag());
            // The selected position is mapped back to its text by splitting values exactly as the
            // adapter's options were built above.
            viewHolder.spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        if (parent.getSelectedItem() != null) {

                            String values = "";
                            if (qndobj.has("values")) {
                                values = qndobj.getString("values");
                            }

                            String[] namesList = null;
                            if (values != null && !values.equals("null") && !values.equals("") && values.length() > 0) {
                                if (values.contains("/")) {
                                    namesList = values.split("/");

                                } else if (values.contains(",")) {
                                    namesList = values.split(",");
                                }

                            } else {
                                namesList = new String[]{values};
                            }
                            if (namesList != null) {
                                // pos indexes the same split that filled the adapter, so it
                                // matches the option the user chose.
                                String valueinSpinner = namesList[pos];
                                // An option whose text is "null" is stored as an empty answer.
                                if (valueinSpinner.equals(null) || valueinSpinner.equals("null")) {
                                    valueinSpinner = "";
                                }
                                // Only LIST questions store the choice; a missing type key throws
                                // and is caught below.
                                if (qndobj.getString("type").equals("LIST")) {

                                    qndobj.put("Answer", valueinSpinner);
                                    questionareListLevel1.put(listposition,qndobj);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * One holder serves both layouts; the views of whichever part is hidden are still kept so that
     * a recycled row can switch types.
     */
    protected class ViewHolder {

        protected TextView qnstext1;
        protected TextView qnstext2;
        protected TextView suffixlabel;
        protected EditText anstext1;
        protected EditText anstext2;
        protected Spinner spinner1;
        protected LinearLayout text50lay;
        protected LinearLayout nontext50lay;

    }
}
