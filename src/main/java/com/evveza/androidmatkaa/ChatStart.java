/*
 * Lets the user search for other users by the text typed in the search box and open a chat with
 * one of them. Pressing Enter posts the query, with the stored session and mobile, to
 * search_user.php, and the JSON reply refills the conversations list that the adapter shows. The
 * adapter is given this activity as its findChatId, so startingChat receives a value and posts it
 * as a mobile number to findChat.php. The id in that reply starts ChatScreen and closes this
 * screen. apicall and getChatId both use the queue built in onCreate, so they depend on onCreate
 * having run, and onDestroy stops that queue.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatStart  extends AppCompatActivity implements findChatId {
    EditText search;
    RecyclerView recyclerView;
    AdapterStartConversation adapterConversation;
    /**
     * Rows from the last search. Every reply clears and refills this same list in place, and each
     * change is followed by notifyDataSetChanged so the adapter redraws.
     */
    ArrayList<Conversation> conversations = new ArrayList<>();
    /**
     * Set to this activity in onCreate and handed to the adapter as its callback target.
     */
    findChatId findChatId;
    // One queue for the screen's requests, stopped when the screen is destroyed.
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_start);
        // Built from the application context rather than the activity, and it must exist before
        // the first search because apicall adds to it.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerView);
        findChatId = this;
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        adapterConversation = new AdapterStartConversation(this,conversations,findChatId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterConversation);
        // Only Enter is consumed, by returning true. Every other key returns false and reaches the
        // EditText as normal typing.
        search.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                apicall();
                // The list is shown as soon as the request is queued, before any reply comes back.
                recyclerView.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        });
    }


    /**
     * Shows a progress dialog, posts the search, then rebuilds the list from the reply. A string
     * "data" is shown as a toast and empties the list. An object "data" holds parallel name and
     * mobile arrays that become one row per index.
     */
    private void apicall() {
        final ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        StringRequest postRequest = new StringRequest(Request.Method.POST,  constant.prefix + "search_user.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();

                        Log.e("edsa","efsdc"+response);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // With no "data" key at all, the previous results stay on screen and
                            // no message is shown.
                            if(mainObject.has("data")) {
                                Object dataObject=mainObject.get("data");
                                if(dataObject instanceof String){
                                    String dataString=(String)dataObject;
                                    Toast.makeText(ChatStart.this,dataString,Toast.LENGTH_SHORT).show();
                                    conversations.clear();
                                    adapterConversation.notifyDataSetChanged();
                                }else if(dataObject instanceof JSONObject){
                                    JSONObject dataObjects = (JSONObject) dataObject;
                                    JSONArray name = dataObjects.getJSONArray("name");
                                    JSONArray mobile = dataObjects.getJSONArray("mobile");
                                    conversations.clear();
                                    // Only indexes present in both arrays are used. For example, 5
                                    // names and 4 mobiles give 4 rows, and the fifth name is
                                    // dropped.
                                    int length = Math.min(name.length(), mobile.length());
                                    for (int i = 0; i < length; i++) {
                                      String  userName = name.getString(i);
                                      String  userMobile = mobile.getString(i);
                                      // Every row gets the same placeholder values: message "Start
                                      // chat", id "0", not seen and not sent. Only the name and
                                      // mobile come from the server.
                                      String  message = "Start chat";
                                      String  id = "0";
                                      Boolean  isSeen = false;
                                        boolean issend=false;
                                        Conversation conversation = new Conversation(userName,issend,
                                                userMobile,id,message,isSeen);
                                        conversations.add(conversation);
                                    }

                                    adapterConversation.notifyDataSetChanged();
                                }


                            }


                        } catch (JSONException e) {
                            // Reaching here means the reply was not JSON, or the "data" object
                            // lacked either array. The list is emptied so no partial rows from
                            // this reply stay visible.
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            Toast.makeText(ChatStart.this, "Unexpected answer from the server", Toast.LENGTH_SHORT).show();
                            conversations.clear();
                            adapterConversation.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts after the retry and HTTP error statuses
                        // arrive here. Unlike a malformed reply, this path leaves the current list
                        // untouched.
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(ChatStart.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the request body, so the search text is read at
                // send time rather than at the moment Enter was pressed.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("session",getSharedPreferences(constant.prefs, Context.MODE_PRIVATE)
                        .getString("session", null));
                params.put("mobile",getSharedPreferences(constant.prefs, Context.MODE_PRIVATE)
                        .getString("mobile", null));
                // An empty box sends no "search" key at all, rather than an empty value.
                if(!search.getText().toString().isEmpty()){
                    params.put("search",search.getText().toString());
                }
                // only the keys are logged, the session token stays out of the log
                Log.e("param",""+params.keySet());
                return params;
            }

        };
        int socketTimeout = 30000;//30 seconds
        // Timeout 30 s, one retry, backoff multiplier 1, so a retry keeps the same 30 s timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    private void getChastId(String number) {
        final ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        StringRequest postRequest = new StringRequest(Request.Method.GET, constant.project_root+"/conversations/findChat/"+number,
                response -> {
                    Log.e("response",response);
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject= new JSONObject(response);
                        startActivity(new Intent(this,ChatScreen.class).putExtra("chat_id",jsonObject.getString("id")));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("X-Session-Token",getSharedPreferences(constant.prefs, Context.MODE_PRIVATE)
                        .getString("session", null));
                return params;
            }
        };
        int socketTimeout = 0;//0 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    /**
     * Posts the given value as "mobile" to findChat.php. A reply holding "id" starts ChatScreen
     * with it as the "chat_id" extra. finish() then removes this search screen, so Back from the
     * chat does not return to it.
     */
    private void getChatId(String user) {
        final ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        StringRequest postRequest = new StringRequest(Request.Method.POST,  constant.prefix + "findChat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();

                        Log.e("edsa", "efsdc" + response);
                        try {
                            JSONObject jsonObject= new JSONObject(response);
                            startActivity(new Intent(ChatStart.this,ChatScreen.class).putExtra("chat_id",jsonObject.getString("id")));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(ChatStart.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // Unlike the search request, this one sends neither session nor stored mobile,
                // only the value passed in.
                params.put("mobile",user);
                Log.e("param", "" + params);
                return params;
            }

        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);

        requestQueue.add(postRequest);
    }
    @Override
    public void startingChat(String id) {
        getChatId(id);
    }

    @Override
    protected void onDestroy() {
        // Stops this screen's queue so that requests still waiting in it are not dispatched after
        // the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
