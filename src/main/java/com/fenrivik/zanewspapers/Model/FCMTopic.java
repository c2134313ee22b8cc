/*
 * Holds a topic's display name and its code, both fixed once the constructor sets them.
 */
package com.fenrivik.zanewspapers.Model;

public class FCMTopic {
    private String topicName;
    private String topicCode;

    public FCMTopic(String topicName, String topicCode) {
        this.topicName = topicName;
        this.topicCode = topicCode;
    }

    public String getTopicName() { return topicName; }
    public String getTopicCode() { return topicCode; }
}
