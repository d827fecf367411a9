package veldenia.ambi.model;

public class Domain {
}
