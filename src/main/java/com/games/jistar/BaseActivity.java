/*
 * Empty common parent activity; the gateway order screens extend it through OrderPageActivity.
 */
package com.games.jistar;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
