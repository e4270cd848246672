/*
 * Lets the user edit a development IP and an index page value, fills both fields from two private
 * preference files, and saves both back when the button is pressed. onCreate reads key "ip" from
 * the "devIp" file and key "indexPage" from the "indexPage" file. The click listener trims each
 * field and commits it under the same file and key, so the fields show the saved values the next
 * time the screen opens.
 */
package com.taobao.demo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsario.zoina.sale.R;

public class ChangeDevIpActivity extends AppCompatActivity {
    private EditText ipText = null;
    private EditText indexPageText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_dev_ip);
        // Both lookups must come after setContentView, because before that the views do not exist
        // and findViewById returns null.
        this.ipText = this.findViewById(R.id.idText);
        this.indexPageText = this.findViewById(R.id.indexPageText);

        // A stored empty string counts as unset, so the field keeps its layout default.
        SharedPreferences mySharePreferences = getSharedPreferences("devIp", MODE_PRIVATE);
        if (!mySharePreferences.getString("ip", "").equals("")) {
            this.ipText.setText(mySharePreferences.getString("ip", ""));
        }

        SharedPreferences indexPage = getSharedPreferences("indexPage", MODE_PRIVATE);
        if (!indexPage.getString("indexPage", "").equals("")) {
            this.indexPageText.setText(indexPage.getString("indexPage", ""));
        }

        View sureBtn = this.findViewById(R.id.changeBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //存储DevIp
                SharedPreferences savePreferences = getSharedPreferences("devIp", MODE_PRIVATE);
                SharedPreferences.Editor editor = savePreferences.edit();
                // Trimmed text is saved even when it is empty, and onCreate then treats that empty
                // value as unset.
                editor.putString("ip", ipText.getText().toString().trim());
                // commit() writes synchronously, and its boolean result is not checked, so the
                // toast shows either way.
                editor.commit();

                //index页面
                SharedPreferences indexPage = getSharedPreferences("indexPage", MODE_PRIVATE);
                SharedPreferences.Editor indexPageEditor = indexPage.edit();
                indexPageEditor.putString("indexPage", indexPageText.getText().toString().trim());
                indexPageEditor.commit();

                Toast.makeText(ChangeDevIpActivity.this, "设置成功", Toast.LENGTH_LONG).show();
            }
        });

    }


}
