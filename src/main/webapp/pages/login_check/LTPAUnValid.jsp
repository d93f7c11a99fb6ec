<%@ page contentType="text/html;charset=UTF-8" %>
<html><body>LTPA secret is still the default</body></html>
