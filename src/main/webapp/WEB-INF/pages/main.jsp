<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>javanode</title></head>
<body>
<h1>工具${toolID}</h1>
<ul>
    <li>toolID: ${toolID}</li>
    <li>toolVersionID: ${toolVersionID}</li>
    <li>bandID: ${bandID}</li>
    <li>userID: ${userID}</li>
    <li>userName: ${userName}</li>
    <li>toolParam: ${toolParam}</li>
    <li>objectID: ${objectID}</li>
    <li>actionUrl: <a href="${actionUrl}">${actionUrl}</a></li>
    <li>forwardUrl: ${forwardUrl}</li>
    <li>runToolUrl: ${runToolUrl}</li>
    <li>resourceUrl: ${resourceUrl}</li>
</ul>
</body>
</html>
