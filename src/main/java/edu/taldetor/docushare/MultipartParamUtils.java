package edu.taldetor.docushare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.mail.BodyPart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;

/**
 * Request parameters of a multipart/form-data upload, kept by their form-data name:
 * a text field's value; for a file field, the file name with its content type and bytes.
 * Any other request keeps its body unread and answers from the request's own parameters.
 */
public class MultipartParamUtils
{
	private HttpServletRequest request;
	private Hashtable values = null;
	private Hashtable contentTypes = new Hashtable();
	private Hashtable data = new Hashtable();

	public MultipartParamUtils(HttpServletRequest request, int max) throws Exception
	{
		this.request = request;
		String contentType = request.getContentType();
		if (contentType != null && contentType.indexOf("multipart/form-data") != -1)
		{
			values = new Hashtable();
			MimeMultipart parts = new MimeMultipart(new MemoryDataSource(request.getInputStream(), contentType, max));
			for (int i = 0; i < parts.getCount(); i++)
			{
				BodyPart part = parts.getBodyPart(i);
				String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
				byte[] bytes = part.getInputStream().readAllBytes();
				String fileName = part.getFileName();
				if (fileName == null)
					values.put(name, new String(bytes, "UTF-8"));
				// a file field with no file chosen counts as absent
				else if (fileName.length() > 0)
				{
					values.put(name, fileName);
					contentTypes.put(name, part.getContentType());
					data.put(name, bytes);
				}
			}
		}
	}

	public String getParameter(String name)
	{
		if (values == null)
			return request.getParameter(name);
		return (String)values.get(name);
	}

	public String getParameterContentType(String name)
	{
		return (String)contentTypes.get(name);
	}

	public InputStream getParameterData(String name)
	{
		byte[] bytes = (byte[])data.get(name);
		return (bytes == null ? null : new ByteArrayInputStream(bytes));
	}
}
