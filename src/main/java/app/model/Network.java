package app.model;

public class Network {
}
