/*
 * Turns a news JSON object into a model with a parsed timestamp and formatted day and hour
 * strings. It also serves a scrolling list of video items: getVisibilityPercents measures how much
 * of a row is on screen, and playNewVideo and deactivate hand the item's link to a
 * VideoPlayerManager. fromJSON builds each instance through the setters, and setVideoManager must
 * run before deactivate so the manager it stops is set.
 */
package com.solvavik.models;

import android.graphics.Rect;
import android.view.View;

import app.util.DateUtils;
import app.video.player.core.manager.VideoPlayerManager;
import app.video.player.core.playback.VideoPlayer;
import app.video.player.core.surface.VideoSurface;

import com.solvavik.activity.noticias.NoticiasAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class Noticia
{
	private static final String FIELD_ID = "ID";
	private static final String FIELD_TITLE = "titulo";
	private static final String FIELD_DESCRIPTION = "texto";
	private static final String FIELD_DATE = "hora";
	private static final String FIELD_EVENTO_ID = "eventoID";
	private static final String FIELD_RESP_ID = "responsavelID";
	private static final String FIELD_IMAGEM = "imagem";
	private static final String FIELD_LINK = "link";

	private long mDate;
	private String mId;
	private String mDescricao;
	private String mTitle;
	private String mEventoId;
	private String mResponsavelId;
	private String mLink;
	private String mImg;

	private VideoPlayerManager<VideoPlayer> mVideoPlayerManager;
	/**
	 * Scratch rectangle shared by every getVisibilityPercents call and overwritten on each one, so
	 * a result must be read before the next call.
	 */
	private final Rect mCurrentViewRect = new Rect();

	/**
	 * Returns null for null input. Every key except "link" is required: a missing or unreadable
	 * one throws JSONException, and the partly filled object is dropped and null is returned.
	 */
	public static Noticia fromJSON(JSONObject jsonData)
	{
		Noticia noticia = null;
		if (jsonData != null)
		{
			noticia = new Noticia();
			try
			{
				noticia.setId(jsonData.getString(FIELD_ID));
				noticia.setTitle(jsonData.getString(FIELD_TITLE));
				noticia.setDescription(jsonData.getString(FIELD_DESCRIPTION));
				// The raw "hora" string is not kept; only the long value from
				// DateUtils.parseDateTime is stored, and getDia and getHour format that value.
				noticia.setDate(jsonData.getString(FIELD_DATE));
				noticia.setEventoId(jsonData.getString(FIELD_EVENTO_ID));
				noticia.setResponsavelId(jsonData.getString(FIELD_RESP_ID));
				noticia.setImage(jsonData.getString(FIELD_IMAGEM));
				// "link" is optional, so mLink stays null when it is absent, and playNewVideo then
				// passes null to the manager.
				if (jsonData.has(FIELD_LINK)) noticia.setLink(jsonData.getString(FIELD_LINK));
			} catch (JSONException e)
			{
				noticia = null;
			}
		}
		return noticia;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so an unset image string
	 * or any other text reads as false.
	 */
	public boolean getImage()
	{
		try
		{
			return Boolean.parseBoolean(mImg);
		} catch (Exception e)
		{
			return false;
		}
	}

	public void setActive(View currentView, int position)
	{
		final NoticiasAdapter.NoticiasViewHolder viewHolder = (NoticiasAdapter.NoticiasViewHolder) currentView.getTag();
	}

	public void deactivate(View currentView, int position)
	{
		// Uses the manager stored by setVideoManager, not one passed in, so setVideoManager has to
		// be called first.
		stopPlayback(mVideoPlayerManager);
	}

	/**
	 * Starts at 100 and lowers it only when one edge is clipped. Example: height 200 with visible
	 * top 50 gives (200 - 50) * 100 / 200 = 75; visible bottom 120 gives 120 * 100 / 200 = 60.
	 */
	public int getVisibilityPercents(View currentView)
	{
		int percents = 100;

		// Fills the shared rectangle with the visible part of the view in its own coordinates, so
		// a top above 0 means rows are cut off at the top.
		currentView.getLocalVisibleRect(mCurrentViewRect);
		final int height = currentView.getHeight();

		if (viewIsPartiallyHiddenTop())
		{
			// view is partially hidden behind the top edge
			percents = (height - mCurrentViewRect.top) * 100 / height;
		} else if (viewIsPartiallyHiddenBottom(height))
		{
			percents = mCurrentViewRect.bottom * 100 / height;
		}

		return percents;
	}

	private boolean viewIsPartiallyHiddenTop()
	{
		return mCurrentViewRect.top > 0;
	}

	/**
	 * True only when the visible bottom lies strictly between 0 and the full height, which means
	 * the lower part is cut off.
	 */
	private boolean viewIsPartiallyHiddenBottom(int height)
	{
		return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
	}

	/**
	 * Plays this item's link on the surface through the manager it is given, not the stored one.
	 */
	public void playNewVideo(VideoPlayer currentVideoPlayer, VideoSurface videoSurface, VideoPlayerManager<VideoPlayer> videoPlayerManager)
	{
		videoPlayerManager.play(currentVideoPlayer, videoSurface, mLink);
	}

	public void stopPlayback(VideoPlayerManager videoPlayerManager)
	{
		videoPlayerManager.stop();
	}

	public void setDate(String date)
	{
		mDate = DateUtils.parseDateTime(date);
	}

	public void setEventoId(String eventoId)
	{
		this.mEventoId = eventoId;
	}

	public void setId(String id)
	{
		this.mId = id;
	}

	public void setDescription(String descricao)
	{
		this.mDescricao = descricao;
	}

	public void setResponsavelId(String responsavelId)
	{
		this.mResponsavelId = responsavelId;
	}

	public void setTitle(String title)
	{
		this.mTitle = title;
	}

	public void setImage(String imagem)
	{
		this.mImg = imagem;
	}

	public void setLink(String link)
	{
		this.mLink = link;
	}

	public void setVideoManager(VideoPlayerManager<VideoPlayer> videoManager)
	{
		this.mVideoPlayerManager = videoManager;
	}

	public String getDia()
	{
		return DateUtils.formatDayMonth(mDate);
	}

	public String getHour()
	{
		return DateUtils.formatTime(mDate);
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescricao()
	{
		return mDescricao;
	}

	public String getEventoId()
	{
		return mEventoId;
	}

	public String getId()
	{
		return mId;
	}

	public String getLink()
	{
		return mLink;
	}

	public String getResponsavelId()
	{
		return mResponsavelId;
	}
}
