package com.example.hikerview.event;

/**
 * Posted on the EventBus when the stored rules changed; the rules screen reloads on it.
 */
public class OnArticleListRuleChangedEvent {
}
