package dormerix.core;

import dormerix.system.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of one language. The file is UTF-8 text with one line per key:
 * KEY, then the text in each language in the order of SelectDefaultLanguage (English, German,
 * Spanish, Italian, French, Portuguese), all separated by tabs. A language with no text for a key
 * falls back on the English one.
 */
public class LanguagePack
{
	private Hashtable m_Texts = new Hashtable();

	public static LanguagePack create(String fileName, int languageIndex)
	{
		LanguagePack pack = new LanguagePack();
		try
		{
			InputStream is = FileManager.OpenFile(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// The file is gathered whole so that UTF-8 characters split across two reads still
			// decode as one.
			while ((n = is.read(buffer)) > 0)
			{
				bytes.write(buffer, 0, n);
			}
			is.close();
			pack.parse(new String(bytes.toByteArray(), "UTF-8"), languageIndex);
		}
		catch (Exception e)
		{
			// On any failure the pack stays empty and every lookup returns its key.
			Log.DEBUG_LOG(1, "Language file " + fileName + " not read: " + e);
		}
		return pack;
	}

	private void parse(String text, int languageIndex)
	{
		int lineStart = 0;
		while (lineStart < text.length())
		{
			int lineEnd = text.indexOf('\n', lineStart);
			if (lineEnd < 0)
				lineEnd = text.length();
			String line = text.substring(lineStart, lineEnd);
			lineStart = lineEnd + 1;
			// Files with CRLF endings leave a \r that would otherwise end up in the last text.
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);

			String key = null;
			String english = null;
			String translated = null;
			int column = 0;
			int fieldStart = 0;
			// <= lets a trailing tab yield an empty last field; an empty line yields an empty key,
			// which is skipped below.
			while (fieldStart <= line.length())
			{
				int fieldEnd = line.indexOf('\t', fieldStart);
				if (fieldEnd < 0)
					fieldEnd = line.length();
				String field = line.substring(fieldStart, fieldEnd);
				if (column == 0)
					key = field;
				else if (column == 1)
					english = field;
				// Not else-if: with languageIndex 0 the English column is also the translation.
				if (column == languageIndex + 1)
					translated = field;
				column++;
				fieldStart = fieldEnd + 1;
			}
			// A line with a key but no tab has no English text and is skipped.
			if (key == null || key.length() == 0 || english == null)
				continue;
			// An empty cell falls back on English; a repeated key keeps its last line.
			m_Texts.put(key, (translated != null && translated.length() > 0) ? translated : english);
		}
	}

	/**
	 * The pack holds the language it was created with; a key it lacks is returned as it is.
	 */
	public String getTranslatedString(int languageID, String key)
	{
		String text = (String)m_Texts.get(key);
		return (text == null) ? key : text;
	}
}
