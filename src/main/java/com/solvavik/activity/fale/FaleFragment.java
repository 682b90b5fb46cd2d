/*
 * Builds the contact view. It tints the title and the send button with the app's primary and
 * accent colors, and a click on the button opens a chooser for an email draft with a fixed
 * recipient, subject and body.
 */
package com.solvavik.activity.fale;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.ColorUtils;

import com.solvavik.lhesp2020.R;

public class FaleFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fale_fragment, container, false);

    int primaryColor = ColorUtils.getPrimaryColor();
    int accentColor = ColorUtils.getAccentColor();

    Button sendButton = (Button) view.findViewById(R.id.fale_send);
    // The null checks let the layout leave out either view without a crash.
    if (sendButton != null) {
      // Both gradient stops use the same color, so the result is a solid fill with 5px rounded
      // corners.
      GradientDrawable btnGradient =
          new GradientDrawable(
              GradientDrawable.Orientation.TOP_BOTTOM,
              new int[] {primaryColor, primaryColor});
      btnGradient.setCornerRadius(5f);
      sendButton.setBackgroundDrawable(btnGradient);
      sendButton.setTextColor(accentColor);

      sendButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                String email[] = {"contato@mail.example"};
                sendIntent.putExtra(Intent.EXTRA_EMAIL, email);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Contato Via Aplicativo");
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, "Escreva aqui sua sugestão...");
                // The chooser lets the user pick the sending app. Any exception, such as no app
                // handling the intent, is swallowed, so the click then does nothing.
                getContext()
                    .startActivity(
                        Intent.createChooser(sendIntent, "Enviar Email"));
              } catch (Exception e) {

              }
            }
          });
    }
    TextView titleView = view.findViewById(R.id.fale_title);
    if (titleView != null) {
      titleView.setTextColor(primaryColor);
    }
    return view;
  }
}
