package veldenia.ambi.model;

public class EventDispatcher {
}
