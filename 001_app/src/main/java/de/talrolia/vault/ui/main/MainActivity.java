package de.talrolia.vault.ui.main;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's main screen (the product's entry point after the launch gate).
 */
public class MainActivity extends AppCompatActivity {
}
