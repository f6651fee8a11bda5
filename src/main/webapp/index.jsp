<%@ page contentType="text/html; charset=UTF-8" import="example.HttpReq" %>
<html>
<body>
<form method="post">
	<select name="mode"><option value="get">GET</option><option value="put">PUT</option><option value="post">POST</option></select>
	<input type="text" name="url" size="60"><br>
	<textarea name="body" rows="5" cols="60"></textarea><br>
	<input type="submit" value="Send">
</form>
<%
	if (request.getParameter("url") != null) {
		HttpReq.doReq(out, request.getParameter("mode"), request.getParameter("url"), request.getParameter("body"));
	}
%>
</body>
</html>
