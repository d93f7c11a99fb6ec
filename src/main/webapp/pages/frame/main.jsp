<%@ page contentType="text/html;charset=UTF-8" %>
<html><body>portal main</body></html>
