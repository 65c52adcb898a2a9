/*
 * Binds StructIdiom items to recycled list rows. getView inflates a row only when none is offered
 * for reuse, and a ViewHolder keeps that row's views. Its fill method sets the text, alternating
 * colors, an optional advertisement banner and a share action for the item. Because rows are
 * reused, fill sets every one of these on every call.
 */
package project.android.legal_bank;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class AdapterIdiom extends ArrayAdapter<StructIdiom>{

	public AdapterIdiom(ArrayList<StructIdiom> array) {
		super(G.context, R.layout.adapter_idiom, array);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StructIdiom item = getItem(position);
		ViewHolder holder;
		// A null convertView means there is no recycled row; otherwise the holder stored as its
		// tag is reused, which avoids repeated findViewById lookups.
		if(convertView == null) {
			convertView = G.inflater.inflate(R.layout.adapter_idiom, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fill(this, item, position);
		
		
		
		return convertView;
	}

	
	static class ViewHolder
	{
		private TextView txtPhrase;
		private TextView txtDetail;
		private ImageView imgShare;
		private ImageView imgAdvertise;
		private LinearLayout layoutActualContent;
		private LinearLayout layoutAdvertise;
		/**
		 * Colors are #AARRGGBB strings; the backgrounds carry an alpha of f7, so they are slightly
		 * translucent.
		 */
		private static final String LIGHT_BACK = "#f7cfcdcd"; 
		private static final String LIGHT_TEXT = "#545352";
		private static final String DARK_BACK = "#f74b4b4b"; 
		private static final String DARK_TEXT = "#c2c0c4";
		
		/**
		 * Four images; the random index chosen in fill must stay below this length.
		 */
		private static final int advertise_imgs[] = {
			R.drawable.first,
			R.drawable.second,
			R.drawable.third,
			R.drawable.forth
		};
		
		public ViewHolder(View view)
		{
			txtPhrase = (TextView) view.findViewById(R.id.txtPhrase);
			txtDetail = (TextView) view.findViewById(R.id.txtDetail);
			imgShare = (ImageView) view.findViewById(R.id.imgShare);
			imgAdvertise = (ImageView) view.findViewById(R.id.imgAdvertise);
			layoutActualContent = (LinearLayout) view.findViewById(R.id.actualContent);
			layoutAdvertise = (LinearLayout) view.findViewById(R.id.layoutAdvertise);
		}
		
		public void fill(ArrayAdapter<StructIdiom> adapter, final StructIdiom item, int position)
		{
			txtPhrase.setText(item.phrase);
			txtDetail.setText(item.detail);
			
			// G.onCreate stores 0 under this key when it is absent, so banners stay hidden until
			// the value becomes 1.
			int showAdvertise = G.preferences.getInt("ADVERTISE_SHOW", 0);
			// With the flag on, rows 10, 20, 30 and so on show a banner; row 0 never does.
			if (showAdvertise == 1 && position % 10 == 0 && position != 0) {
				
				Random r = new Random();
				int min = 0, max = 4;
				// nextInt(4) + 0 yields 0 to 3, a valid index. Each bind picks again, so a row may
				// show a different image after scrolling.
				int index = r.nextInt(max - min) + min;
				
				imgAdvertise.setImageResource(advertise_imgs[index]);
				
				layoutAdvertise.setVisibility(View.VISIBLE);
			} else {
				layoutAdvertise.setVisibility(View.GONE);
			}
		
			
			// Odd positions get the light scheme and even ones the dark: row 0 is dark, row 1
			// light.
			if (position % 2 == 1) {
				layoutActualContent.setBackgroundColor(Color.parseColor(LIGHT_BACK));
				txtPhrase.setTextColor(Color.parseColor(LIGHT_TEXT));
				txtDetail.setTextColor(Color.parseColor(LIGHT_TEXT));
			} else {
				layoutActualContent.setBackgroundColor(Color.parseColor(DARK_BACK));
				txtPhrase.setTextColor(Color.parseColor(DARK_TEXT));
				txtDetail.setTextColor(Color.parseColor(DARK_TEXT));
			}
			
			// The listener is replaced on every bind so that it captures the item now shown, not
			// the one the recycled row held before.
			imgShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String source = G.resources.getString(R.string.source);
					String title = G.resources.getString(R.string.title);
					
					// Produces the title, then the phrase followed by a colon, then the detail,
					// then the source, each on its own line.
					String shareText = title + "\n" + 
									item.phrase + ":" + "\n" +
									item.detail + "\n" +
									source;
					
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					// The chooser is started from G.currentActivity, which ActivityRead.onResume
					// sets, because the adapter holds only the application context.
					G.currentActivity.startActivity(Intent.createChooser(sharingIntent, G.resources.getString(R.string.share)));
				            
				}
			});
			
		}
	}
}
