/*
 * Lets a super CU administrator change login settings: by default it reads the login parameters
 * into a GlobleLoginConfigInfo and saves it, while the methodType parameter routes to three LTPA
 * actions instead. refreshLtpaToken puts a 64-character nonce into the session under
 * LtpaSecretRandomNonce and returns it; saveLtpaToken requires that session value, passes it to
 * LtpaTokenManager and then removes it, so a refresh must come before a save and each refresh
 * allows one successful save. cancelLtpaToken forwards the cancelCheck parameter. Every path
 * answers with a JSON object whose success flag starts false, sent by writeResponse, and POST
 * behaves the same as GET.
 */
package com.dornemex.eas.cp.eip.sso.web;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.permission.Administrator;
import com.dornemex.eas.base.uiframe.GlobleLoginException;
import com.dornemex.eas.base.uiframe.globlelogin.GlobleLoginConfigFactory;
import com.dornemex.eas.base.uiframe.globlelogin.GlobleLoginConfigInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.cp.common.web.util.WebContextUtil;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaTokenManager;
import com.dornemex.eas.cp.eip.sso.ltpa.util.LtpaTool;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobleLoginConfigServlet extends HttpServlet {

	private static final Logger logger = LoggerFactory.getLogger(GlobleLoginConfigServlet.class);

	private static final long serialVersionUID = 1L;

	/**
	 * ServletContext
	 */
	private ServletContext context = null;

	public GlobleLoginConfigServlet() {
		super();
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		context = config.getServletContext();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// methodType is matched exactly and case-sensitively; any other value, including none,
		// falls through to saving the login configuration.
		String method = request.getParameter("methodType");
		if("refreshLtpaToken".equals(method)){
			refreshLtpaToken(request, response);
			return;
		}
		if("saveLtpaToken".equals(method)){
			saveLtpaToken(request, response);
			return;
		}
		if("cancelCheck".equals(method)){
			cancelLtpaToken(request, response);
			return;
		}
		JSONObject result = new JSONObject();
		result.put("success", false);

		String loginType = request.getParameter("loginType");
		String appId = request.getParameter("appId");
		String secret = request.getParameter("secret");
		String authUrl = request.getParameter("authUrl");
		String openIdUrl = request.getParameter("openIdUrl");
		String qrcodeUrl = request.getParameter("qrcodeUrl");
		String callBackUrl = request.getParameter("callBackUrl");
		String privacyStatement = request.getParameter("privacyStatement");
		String portalEnabledQrcode = request.getParameter("portalEnabledQrcode");
		// A missing or empty authType or errNum counts as 0; any other non-numeric text throws
		// NumberFormatException out of doGet before a response is written.
		int authType = Integer.parseInt(StringUtils.isEmpty(request.getParameter("authType")) ? "0" : request.getParameter("authType"));
		int errNum = Integer.parseInt(StringUtils.isEmpty(request.getParameter("errNum")) ? "0" : request.getParameter("errNum"));

		Context ctx = WebContextUtil.getEasContext(request);

		GlobleLoginConfigInfo info = new GlobleLoginConfigInfo();
		info.setDefaultLogin(loginType);
		info.setAppId(appId);
		// The secret is passed through UserNameDecodeFilter.decrypt; if that throws, the trace is
		// printed and the received value is stored unchanged, while an empty secret leaves the
		// secret unset on the info.
		if (!StringUtils.isEmpty(secret)) {
			try {
				secret = UserNameDecodeFilter.decrypt(secret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			info.setSecret(secret);
		}

		info.setAuthURL(authUrl);
		info.setOpenIdUrl(openIdUrl);
		info.setQrcodeUrl(qrcodeUrl);
		info.setCallBackUrl(callBackUrl);
		info.setAuthType(authType);
		info.setErrNum(errNum);
		// Boolean.parseBoolean gives false for null and for anything other than true in any letter
		// case.
		info.setPortalEnableQrcode(Boolean.parseBoolean(portalEnabledQrcode));
		info.setPrivacyStatement(privacyStatement);
		try {
			// Without a context or with any caller other than a super CU administrator, nothing is
			// stored and errorInfo reports the permission error.
			if(ctx!=null && Administrator.isSuperCUAdmin(ctx.getCaller())) {
				// 使用自定义隐私声明时，需已启用自定义隐私声明
				if ("2".equalsIgnoreCase(privacyStatement)){
					if(isEnablePrivacyStatement(ctx)){
						GlobleLoginConfigFactory.getLocalInstance(ctx).saveConfig(ctx, info);
						result.put("success", true);
					}else {
						result.put("errorInfo", "保存失败，没有启用自定义隐私声明！");
					}
				} else {
					GlobleLoginConfigFactory.getLocalInstance(ctx).saveConfig(ctx, info);
					result.put("success", true);
				}
			}else{
				result.put("errorInfo", "permission error");
			}

		} catch (EASBizException e) {
			e.printStackTrace();
			// A GlobleLoginException message is passed on to the client.
			if(e instanceof GlobleLoginException){
				GlobleLoginException ex = (GlobleLoginException) e;
				result.put("errorInfo", ex.getMessage());
			}else{

				// Other business errors expose only the generic system error name instead of their
				// own message.
				result.put("errorInfo", GlobleLoginException.SYSTEMERROR.getName());
			}
		} catch (BOSException e) {
			e.printStackTrace();
			result.put("errorInfo", GlobleLoginException.SYSTEMERROR.getName());
		}
		writeResponse(response, result.toString());
	}

	protected void refreshLtpaToken(HttpServletRequest request, HttpServletResponse response){
		JSONObject result = new JSONObject();
		result.put("success", false);

		Context ctx = WebContextUtil.getEasContext(request);
		if(ctx!=null && Administrator.isSuperCUAdmin(ctx.getCaller())){
			// getSession(false) gives null when the caller has no session; the resulting exception
			// is caught below, logged, and success stays false.
			try {
				// 随机数
				String randomNonce = LtpaTool.getRandomNonce(64);
				// 设置随机数到session : LtpaSecretRandomNonce
				request.getSession(false).setAttribute("LtpaSecretRandomNonce", randomNonce);
				// 返回生成的随机秘钥
				result.put("markLtpaSecret", randomNonce);
				result.put("success", true);
			} catch (Exception e) {
				logger.error("refreshLtpaToken error!" + e.getMessage());
				e.printStackTrace();
			}
		}else{
			result.put("errorInfo", "permission error！");
		}
		writeResponse(response, result.toString());
	}

	protected void saveLtpaToken(HttpServletRequest request, HttpServletResponse response){
		JSONObject result = new JSONObject();
		result.put("success", false);

		//判断是否是超级管理员.
		Context ctx = WebContextUtil.getEasContext(request);
		if(ctx!=null && Administrator.isSuperCUAdmin(ctx.getCaller())){
			try {
				// 获取秘钥的随机数
				String LtpaSecretRandomNonce = (String)request.getSession(false).getAttribute("LtpaSecretRandomNonce");
				// An empty value means no refresh happened in this session or its nonce was
				// already used by an earlier save.
				if(StringUtils.isEmpty(LtpaSecretRandomNonce)){
					result.put("errorInfo", "保存失败！请先刷新秘钥！");
				}else{
					// 保存改变
					String markLtpaSecret = LtpaTokenManager.saveLtpaSecret(LtpaSecretRandomNonce);
					// Removed only after saveLtpaSecret returns without throwing, so a failed save
					// keeps the nonce for a retry, while a second save after success is refused
					// until the next refresh.
					request.getSession(false).removeAttribute("LtpaSecretRandomNonce");
					// Returns what saveLtpaSecret gives back, which is not necessarily the session
					// nonce itself.
					result.put("markLtpaSecret", markLtpaSecret);
					result.put("success", true);
				}
			} catch (Exception e) {
				logger.error("saveLtpaToken error!" + e.getMessage());
				e.printStackTrace();
			}
		}else{
			result.put("errorInfo", "permission error！");
		}
		writeResponse(response, result.toString());
	}

	protected void cancelLtpaToken(HttpServletRequest request, HttpServletResponse response){
		JSONObject result = new JSONObject();
		result.put("success", false);

		Context ctx = WebContextUtil.getEasContext(request);
		if(ctx!=null && Administrator.isSuperCUAdmin(ctx.getCaller())){
			try {
				// The raw parameter, possibly null, is passed on unchanged; how it is read is left
				// to LtpaTokenManager.cancelCheckDefault.
				String cancelCheck = request.getParameter("cancelCheck");
				LtpaTokenManager.cancelCheckDefault(cancelCheck);
				result.put("success", true);
			} catch (Exception e) {
				logger.error("cancelCheckDefault error!" + e.getMessage());
				e.printStackTrace();
			}
		}else{
			result.put("errorInfo", "permission error！");
		}
		writeResponse(response, result.toString());
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	private void writeResponse(HttpServletResponse response, String result) {
		try {
			response.setContentType("text/html;charset=utf-8");
			// The JSON text goes out as UTF-8 bytes matching the declared charset; write errors
			// are only logged, so the client may get an empty body.
			response.getOutputStream().write(result.getBytes("utf-8"));
		} catch (Exception ex) {
			logger.error("不能写数据。异常如下：{}", ex);
		}
	}

	//判断是否启用了自定义隐私声明
	private boolean isEnablePrivacyStatement(Context ctx){
		StringBuilder sql = new StringBuilder("SELECT FId FROM T_MY_PrivacyStatementCustom ");
		// Enabled means any row with FStatus ENABLE exists, leaving out the one record whose FId
		// is fixed in this query.
		sql.append(" WHERE FStatus='ENABLE' AND FId <> 'Bjf/+yTQQsGuLPXnEjSKvTmwZE1=' ");
		try {
			IRowSet iRowSet = DbUtil.executeQuery(ctx, sql.toString());
			// A null row set, no rows or a failing query all give false, so option 2 is refused
			// rather than saved.
			if (iRowSet == null || !iRowSet.next()) {
				return false;
			}
			return true;
		} catch (BOSException e) {
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
