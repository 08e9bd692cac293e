/*
 * Rebuilds a URL with its parts percent-encoded: scheme, host and explicit port are kept, and each
 * path segment, the fragment and each query value go through URLEncoder with UTF-8. A string
 * without an http or https prefix is treated as http. Malformed input returns an empty string.
 * isEncodedUrl is a separate check that looks for a '%' in http URLs.
 */
package com.norraVik.misc;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class UrlEncoder
{
	public static String encodeUrl(String url)
	{
		String encodedUrl = null;
		URL origUrl = null;

		try
		{
			if(url.startsWith("https"))
			{
				origUrl = new URL(url);
				encodedUrl = "https://" + origUrl.getHost() + (origUrl.getPort() != -1 ? ":" + origUrl.getPort() : "");
			}
			else
			{
				if(!url.startsWith("http://"))
				{
					url = "http://" + url;
				}

				origUrl = new URL(url);
				// getPort() is -1 when the url has no explicit port
				encodedUrl = "http://" + origUrl.getHost() + (origUrl.getPort() != -1 ? ":" + origUrl.getPort() : "");
			}
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			return "";
		}

		try
		{
			// Splitting with limit -1 keeps empty segments, so "/a b/" becomes ["", "a b", ""] and
			// is rebuilt as "/a%20b/" with its trailing slash; the '+' that URLEncoder gives for
			// spaces is turned into %20 in the path.
			String[] path = origUrl.getPath().split("/", -1);

			for(int i=0; i<path.length; ++i)
			{
				encodedUrl += URLEncoder.encode(path[i], "UTF-8").replaceAll("\\+","%20");
				if(i != path.length - 1)
				{
					encodedUrl += "/";
				}
			}

			boolean addSleshAfterPath = false;

			// When the original text has a slash right before '#', a slash is added back before
			// the fragment if the rebuilt path lacks one.
			int fragmentMarkPos = url.indexOf('#');
			if((fragmentMarkPos != -1) && (fragmentMarkPos - 1 < url.length()))
			{
				if(url.charAt(fragmentMarkPos - 1) == '/')
				{
					addSleshAfterPath = true;
				}
			}

			String ref = origUrl.getRef();
			if(ref != null)
			{
				if(addSleshAfterPath && !encodedUrl.endsWith("/"))
				{
					encodedUrl += "/";
				}

				ref = "#" + URLEncoder.encode(ref, "UTF-8");
			}

			String query = origUrl.getQuery();
			if((query != null) && (query.length() > 0))
			{
				encodedUrl += "?";

				String[] param = query.split("&");

				for(int i=0; i<param.length; ++i)
				{
					// Only the value is encoded, and the split limit of 2 keeps any later '='
					// inside it; spaces in values stay '+', so "q=x y" becomes "q=x+y".
					String[] keyValue = param[i].split("=", 2);
					if(keyValue.length == 2)
					{
						encodedUrl += keyValue[0] + "=" + URLEncoder.encode(keyValue[1], "UTF-8");
					}
					else
					{
						encodedUrl += param[i];
						Logger2.error("CCURLEncoder params without value");
					}

					if(i != param.length - 1)
					{
						encodedUrl += "&";
					}
				}
			}

			// The fragment is appended last, after the query, as URL syntax requires.
			if(ref != null)
			{
				encodedUrl += ref;
			}
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}

		return encodedUrl;
	}

	public static boolean isEncodedUrl(String url)
	{
		final String HTTP = "http://";
		boolean isEncodedUrl = false;

		if(null != url && !url.equals("") && url.startsWith(HTTP))
		{
			isEncodedUrl = url.contains("%");
		}
		return isEncodedUrl;
	}
}
