// 各页面共用：取地址参数、把返回的 {"total":n,"rows":[...]} 画成表格

// 取 location.search 中的参数
function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}

// 画表格：heads 为表头，cells(row) 返回一行各格的文字或节点
function drawTable(id, heads, json, cells) {
    var table = document.getElementById(id), tr, td, i, j;
    table.innerHTML = '';
    tr = table.insertRow(-1);
    for (i = 0; i < heads.length; i++) {
        td = document.createElement('th');
        td.textContent = heads[i];
        tr.appendChild(td);
    }
    var rows = (json && json.rows) || [];
    if (rows.length == 0) {
        td = table.insertRow(-1).insertCell(-1);
        td.colSpan = heads.length;
        td.textContent = '暂无数据';
        return;
    }
    for (i = 0; i < rows.length; i++) {
        var values = cells(rows[i]);
        tr = table.insertRow(-1);
        for (j = 0; j < values.length; j++) {
            td = tr.insertCell(-1);
            if (values[j] && values[j].nodeType) {
                td.appendChild(values[j]);
            } else {
                td.textContent = values[j] == null ? '' : values[j];
            }
        }
    }
}

// 链接节点
function link(text, href, onclick) {
    var a = document.createElement('a');
    a.textContent = text;
    a.href = href;
    if (onclick) a.onclick = onclick;
    return a;
}
