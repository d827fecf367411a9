package veldenia.ambi.pages;

public class UI {
}
