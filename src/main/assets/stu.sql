-- 建表并填入地区、分类；StuDBHelper.onCreate 逐条执行（以分号分隔）
create table if not exists user_login_info (id integer primary key autoincrement, c_login_name text, c_login_password text, c_login_time integer);
create table if not exists user (id integer primary key, c_name text, c_email text, c_email_bind integer, c_phone text, c_phone_bind integer, c_photoPath text, c_state integer, c_password text, c_paypwd text, c_isVerify integer, c_points integer, c_exppoints integer, c_informAllow integer, c_isBuy integer, c_isAllowTalk integer, c_userType integer);
create table if not exists collection (u_id integer, type integer, id integer, name text, money text, place text, time integer, primary key (u_id, type, id));
create table if not exists user_detail (id integer primary key, c_sex integer, c_birthday integer, c_trueName text, c_qqNO text, c_brifIntrodction text);
-- 发布历史：整条实体以 JSON 保存
create table if not exists history_part (id integer primary key, u_id integer, publish_time integer, json text);
create table if not exists history_second (id integer primary key, u_id integer, publish_time integer, json text);
create table if not exists area (id integer primary key, name text, deep integer, parent integer, bd_code text);
create table if not exists part_class (id integer primary key, level integer, parent integer, name text);
create table if not exists second_class (id integer primary key, level integer, parent integer, name text);
insert or ignore into area values
(100, '北京市', 1, 0, null),
(110, '北京市', 2, 100, '131'),
(111, '海淀区', 3, 110, null),
(112, '朝阳区', 3, 110, null),
(113, '东城区', 3, 110, null),
(250, '广东省', 1, 0, null),
(260, '广州市', 2, 250, '257'),
(261, '天河区', 3, 260, null),
(262, '海珠区', 3, 260, null),
(263, '越秀区', 3, 260, null),
(264, '番禺区', 3, 260, null),
(270, '深圳市', 2, 250, '340'),
(271, '南山区', 3, 270, null),
(272, '福田区', 3, 270, null),
(273, '宝安区', 3, 270, null),
(300, '湖北省', 1, 0, null),
(310, '武汉市', 2, 300, '218'),
(311, '武昌区', 3, 310, null),
(312, '洪山区', 3, 310, null),
(313, '江汉区', 3, 310, null),
(320, '宜昌市', 2, 300, '270'),
(321, '西陵区', 3, 320, null),
(322, '夷陵区', 3, 320, null),
(400, '浙江省', 1, 0, null),
(410, '杭州市', 2, 400, '179'),
(411, '西湖区', 3, 410, null),
(412, '上城区', 3, 410, null),
(413, '滨江区', 3, 410, null),
(420, '宁波市', 2, 400, '180'),
(421, '海曙区', 3, 420, null),
(422, '鄞州区', 3, 420, null);
insert or ignore into part_class values
(1, 1, 0, '传单派发'),
(2, 1, 0, '促销导购'),
(3, 1, 0, '家教'),
(4, 1, 0, '服务员'),
(5, 1, 0, '礼仪模特'),
(6, 1, 0, '其他');
insert or ignore into second_class values
(1, 1, 0, '数码'),
(2, 1, 0, '生活'),
(3, 1, 0, '书籍'),
(4, 1, 0, '服饰'),
(11, 2, 1, '手机'),
(12, 2, 1, '电脑'),
(13, 2, 1, '相机'),
(21, 2, 2, '自行车'),
(22, 2, 2, '家具'),
(23, 2, 2, '电器'),
(31, 2, 3, '教材'),
(32, 2, 3, '小说'),
(41, 2, 4, '衣服'),
(42, 2, 4, '鞋包');
