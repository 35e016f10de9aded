/*
 * RecyclerView adapter over a list the caller owns. Each row view is inflated once per holder and
 * refilled from the Conversation at its position on every bind. The row is wired to the callback
 * given at construction.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of users to start a chat with: each shows the name and the message, and a tap hands the
 * row's mobile to findChatId.startingChat.
 */
public class AdapterStartConversation extends RecyclerView.Adapter<AdapterStartConversation.ViewHolder> {
    Context context;
    /**
     * Stored by reference and never copied; getItemCount and onBindViewHolder read it on each
     * call, so its owner must notify the adapter after changing it.
     */
    ArrayList<Conversation> conversations;
    findChatId findChatId;

    public AdapterStartConversation(Context context, ArrayList<Conversation> conversations, findChatId findChatId) {
        this.context = context;
        this.conversations = conversations;
        this.findChatId = findChatId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the row's layout parameters are applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_start_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.name.setText(conversation.name);
        holder.message.setText(conversation.message);
        // A recycled holder gets a new listener on each bind, so a tap always uses the
        // conversation now shown rather than one bound earlier.
        holder.itemView.setOnClickListener(v -> findChatId.startingChat(conversation.mobile));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, message;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once when the holder is made, so binding does no view searches.
            name = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.message);
        }
    }
}
