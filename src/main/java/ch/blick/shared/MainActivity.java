/*
 * Concrete activity that inherits all its behaviour from BlickMainActivity and adds nothing.
 */
package ch.blick.shared;

public class MainActivity extends BlickMainActivity {
}
