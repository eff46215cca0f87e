/*
 * Builds a greeting by prefixing a stored name with "Hello, ".
 */
package uk.os.example;

/**
 * Greets by name.
 */
public class Greeter {

    private String name;

    public Greeter(String name) {
        this.name = name;
    }

    public String greet() {
        // A null name appends the literal text null.
        return "Hello, " + name;
    }

}
