package com.rentalin.model;

/**
 * One message as a chat list shows it. The sender name is null when the sender is neither
 * participant of the chat.
 */
public class ChatMessage {
    private String senderId;
    private String senderName;
    private String text;
    private String date;

    public ChatMessage(String senderId, String senderName, String text, String date) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.text = text;
        this.date = date;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    /**
     * In the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z', which TimeCalculator.getChatTime reads.
     */
    public String getDate() {
        return date;
    }
}
