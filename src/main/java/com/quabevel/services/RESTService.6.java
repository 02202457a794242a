package com.quabevel.services;

import android.os.Environment;

import com.quabevel.classes.TextMessage;
import com.quabevel.http.GetResponse;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTService implements IRest
{
    public static final String LOG_TAG;

    /**
     * Parses one conversation page into TextMessage objects, replaces the cached list for this
     * conversation in AppParams.messagesDictionary, and returns only the messages that were
     * UNRECEIVED or RECEIVED before being marked SEEN. A message that throws while parsing is
     * logged and skipped; the rest still load.
     */
    public static GetResponse<ArrayList<TextMessage>> parseMessagesFromConversationJson(String responseString, long itemID, long conversationID, String type, String baseUrl){

        GetResponse<ArrayList<TextMessage>> getResponse = new GetResponse<ArrayList<TextMessage>>();

        String global_file_path = baseUrl;

        global_file_path = global_file_path.replace("/api/", "");
        global_file_path = global_file_path.replace("/api", "");
        global_file_path = global_file_path.replace("/secure", "");
        global_file_path = global_file_path.replace("secure", "");

        // Removing segments can leave a doubled trailing slash; only one character is trimmed, so
        // a tripled slash would stay doubled.
        if(global_file_path.endsWith("//")){
            global_file_path = global_file_path.substring(0,global_file_path.length()-1);
        }
        if (!global_file_path.endsWith("/")){
            global_file_path += "/";
        }

        try
        {
            JSONObject jObject = new JSONObject(responseString);


            Boolean success;

            success = jObject.getBoolean("success");

            if (success)
            {
                /** LOOP TO READ THE MESSAGES */

                ArrayList<TextMessage> messages = new ArrayList<TextMessage>();
                ArrayList<TextMessage> ack_messages = new ArrayList<TextMessage>();

                JSONArray dataJSONArray = jObject.getJSONArray("data");

                for(int i = 0; i < dataJSONArray.length(); i++)
                {

                    try{

                        JSONObject messageObject = dataJSONArray.getJSONObject(i);
                        JSONObject messageInnerObject = messageObject.getJSONObject("text_message");
                        TextMessage msg = new TextMessage();

                        msg.messageId = messageInnerObject.getLong("id");
                        msg.message = messageInnerObject.getString("message");

                        msg.is_alert = messageInnerObject.getBoolean("is_alert");
                        msg.is_ack_required = messageInnerObject.getBoolean("is_ack_required");

                        // A missing time_ack is stored as the text "null", matching how absent
                        // values appear elsewhere in this payload.
                        if (messageObject.has("time_ack")) msg.time_ack = messageObject.getString("time_ack");
                        else msg.time_ack = "null";
                        msg.messageTime = messageObject.getString("time_sent_or_received");

                        // A non-null scheduled_date replaces the sent or received time, so
                        // scheduled messages sort and display by their scheduled time.
                        if (messageInnerObject.has("scheduled_date")){
                            if (!messageInnerObject.isNull("scheduled_date")){
                                msg.isScheduled = true;
                                msg.messageTime = messageInnerObject.getString("scheduled_date");
                            }
                        }

                        SimpleDateFormat spf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        // SimpleDateFormat's Z pattern takes "+0000" but not a literal "Z", so a
                        // trailing UTC "Z" is rewritten first. The input must carry milliseconds,
                        // as in "2020-01-02T03:04:05.678Z", or parsing fails and the message is
                        // skipped.
                        Date date = spf.parse(msg.messageTime.replaceAll("Z$", "+0000"));
                        spf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        msg.messageTime = spf.format(date);
                        msg.setTimeGMT(date.getTime());

                        msg.sequence = messageInnerObject.getString("seq_id");

                        // The server sends a missing group as the string "null" rather than JSON
                        // null, so the check is by text. Group messages use the group id as their
                        // target.
                        if (!messageInnerObject.getString("destination_group_id").equals("null"))
                        {
                            msg.isGroup = true;
                            msg.groupId = messageInnerObject.getLong("destination_group_id");

                        }else{

                            msg.isGroup = false;
                            msg.groupId = -1;

                        }


                        msg.sender_asset_id = messageObject.getLong("asset_sender");

                        if (!msg.isGroup)
                            msg.target_asset_id = messageObject.getLong("asset_receiver");
                        else
                            msg.target_asset_id = messageInnerObject.getLong("destination_group_id");


                        boolean is_sent = messageObject.getBoolean("is_sent");
                        boolean is_read = messageObject.getBoolean("is_read");

                        /**
                         * parse the status of the message
                         * */
                        ArrayList<String> ack_messages_ids_list = new ArrayList<String>();
                        boolean has_ack = false;

                        // Any pending unread acknowledgement that names this message id clears
                        // both flags. The match is a substring test on "\"msg_id\":" plus the id,
                        // so id 12 also matches an entry for id 123.
                        for(Iterator<String> iter = AppParams.unread_messages_ids.iterator(); iter.hasNext(); ){

                            String read_msg_ack = iter.next();

                            if (read_msg_ack.contains("\"msg_id\":" + msg.messageId + "")){
                                ack_messages_ids_list.add(read_msg_ack);
                                has_ack = true;
                            }
                        }

                        if (has_ack){
                            is_sent = false;
                            is_read = false;
                        }

                        // A message sent by this item is always SENT. Otherwise the server's
                        // status string wins, and any value other than "seen" or "received" counts
                        // as UNRECEIVED.
                        if (msg.sender_asset_id == itemID) msg.status = TextMessage.Status.SENT;
                        else if (messageObject.has("status")){
                            String status = messageObject.getString("status");

                            msg.status = status.equals("seen") ? TextMessage.Status.SEEN : (status.equals("received") ? TextMessage.Status.RECEIVED : TextMessage.Status.UNRECEIVED);
                        } else
                            msg.status = is_read ? TextMessage.Status.SEEN : TextMessage.Status.RECEIVED;


                        /** If the msg has status unreceived OR received */
                        if (msg.status == TextMessage.Status.UNRECEIVED || msg.status == TextMessage.Status.RECEIVED)
                        {
                            // This JSON object is built but never stored or returned; only the
                            // TextMessage itself is collected for acknowledgement.
                            JSONObject ack_message = new JSONObject();

                            ack_message.put("seq_id", messageInnerObject.getString("seq_id"));
                            ack_message.put("msg_id", messageInnerObject.getLong("id"));
                            ack_message.put("seen",is_read);
                            ack_message.put("received",is_sent);

                            ack_messages.add(msg);
                        }

                        // After being queued for acknowledgement, these messages are shown as SEEN
                        // locally.
                        if (msg.status == TextMessage.Status.UNRECEIVED || msg.status == TextMessage.Status.RECEIVED){
                            msg.status = TextMessage.Status.SEEN;
                        }

                        // Latitude and longitude are treated as unset only when both are the
                        // string "null". If just one is "null", getDouble throws and the message
                        // is skipped.
                        if (messageInnerObject.getString("latitude").equals("null") && messageInnerObject.getString("longitude").equals("null")){
                            msg.latitude = 0;
                            msg.longitude = 0;
                        }else{
                            msg.latitude = messageInnerObject.getDouble("latitude");
                            msg.longitude =  messageInnerObject.getDouble("longitude");
                        }

                        // File messages are expected to look like
                        // "file:.../files/<name>_<a>_<b>.<ext>". The display name drops the
                        // extension and the last two underscore parts. For
                        // "file:/files/report_1_2.pdf" the name is "report" and the extension is
                        // "pdf". The assignments before the final ones are overwritten, and only
                        // the last values are kept.
                        if (msg.message.startsWith("file:")){

                            String file_extension = msg.message.substring(msg.message.lastIndexOf('.') + 1);


                            String file_name = msg.message.substring(msg.message.lastIndexOf('_'));

                            msg.file_name = msg.message.replace(file_extension, "");
                            msg.file_name = msg.message.replace(file_name,"");

                            msg.file_name = msg.file_name.substring(0, msg.file_name.lastIndexOf('_'));
                            msg.file_name = msg.file_name.substring(msg.file_name.indexOf("files/")+6);

                            msg.file_server_path = msg.message.replace("file:",global_file_path);
                            file_name = msg.message.substring(msg.message.lastIndexOf('/') + 1);

                            msg.file_name = file_name.replace("." + file_extension, "");

                            msg.file_name = file_name.substring(0, file_name.lastIndexOf("_"));
                            msg.file_name = msg.file_name.substring(0, msg.file_name.lastIndexOf("_"));

                            msg.file_server_path = global_file_path + "files/" + file_name;
                            msg.thumb_server_path = global_file_path + "files/thumbnails/thumb_" + file_name;

                            // The thumbnails folder is created ahead of time so later thumbnail
                            // writes have a directory to land in.
                            File folder = new File(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/");

                            if (!folder.exists()) {

                                File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/");
                                wallpaperDirectory.mkdirs();

                            }

                            msg.file_local_path = Environment.getExternalStorageDirectory() + "/Linx/" + msg.file_name + "." + file_extension;

                            // An empty local path means the file has not been downloaded to
                            // external storage yet.
                            if (!new File(msg.file_local_path).exists()){
                                msg.file_local_path = "";
                            }

                            msg.thumb_local_path = Environment.getExternalStorageDirectory() + "/Linx/thumbnails/thumb_" + msg.file_name + "." + file_extension;


                            msg.fileExtension = file_extension;

                        }

                        messages.add(msg);

                    }catch (Exception ex){
                        SDebug.Error(LOG_TAG, "Unable to parse conversation message " + ex.toString());

                    }


                }

                // Cache keys take the form "<PRIVATE or GROUP> <conversationID>". Any type other
                // than GROUP is treated as private.
                String index = conversationID + "";


                if (!type.equals(AppParams.GROUP)){
                    index = AppParams.PRIVATE + " " + index + "";
                }else{
                    index = AppParams.GROUP + " " + index + "";
                }


                Collections.sort(messages,TextMessage.TimeComparator);

                if (AppParams.messagesDictionary.containsKey(index))
                {
                    // Statuses already held in the cache for the same seq_id override the parsed
                    // ones, so local state survives a refetch. The cached list is then replaced
                    // wholesale.
                    for (TextMessage newMsg : messages){

                        for (TextMessage msg : AppParams.messagesDictionary.get(index)){

                            if (newMsg.sequence.equals(msg.sequence))
                            {
                                newMsg.status = msg.status;
                                break;
                            }
                        }
                    }

                }

                AppParams.messagesDictionary.put(index, messages);
                getResponse.isSuccess = true;
                getResponse.data = ack_messages;


            }
            else
            {
                getResponse.isSuccess = false;
            }

        }
        catch (JSONException jex)
        {
            // A malformed body or a missing top-level field lands here. Failures inside a single
            // message were already caught inside the loop.
            jex.printStackTrace();
            getResponse.isSuccess = false;
            getResponse.errorMessage = jex.toString();
        }
        catch (Exception ex)
        {
            getResponse.isSuccess = false;
            getResponse.errorMessage = ex.toString();
        }
        return getResponse;
    }


    @Override
    public void getAlertsDefinitions(final long item_id)
    {
        getAlertsDefinitionsPrivate(item_id, null);
    }

    @Override
    public void getAlertsDefinitions(final long item_id, AlertDefinitionResponse delegate)
    {
        getAlertsDefinitionsPrivate(item_id, delegate);
    }

}
